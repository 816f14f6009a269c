package com.daltatra.fli.mmstraining.ui.common;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options, as Glide's annotation processor would name them for {@link MyAppGlideModule}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
