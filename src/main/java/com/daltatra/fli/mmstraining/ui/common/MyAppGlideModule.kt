/*
 * Application-level Glide module with no custom configuration, keeping Glide defaults.
 */
package com.daltatra.fli.mmstraining.ui.common

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
