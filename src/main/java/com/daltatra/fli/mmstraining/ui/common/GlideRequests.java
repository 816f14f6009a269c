/*
 * Supplies Glide load requests typed as GlideRequest rather than the base request builder, so
 * chained calls keep that subclass's methods. Each override delegates to RequestManager and
 * narrows its return type with a cast. The request casts hold because the superclass builds each
 * typed request through as(), which here creates a GlideRequest. Default options given to this
 * manager pass through setRequestOptions, which stores them as GlideOptions.
 */
package com.daltatra.fli.mmstraining.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * The {@link GlideRequests} generated for use from a {@link Glide}.
 */
public class GlideRequests extends RequestManager {
  /**
   * Passes every argument straight to RequestManager, which ties this manager's requests to the
   * given lifecycle and tree node.
   */
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Every typed request is created here, so the asBitmap, asDrawable, load and download variants
   * below all end up with a GlideRequest, which their casts depend on.
   */
  @NonNull
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  /**
   * Merges the given options into the current defaults and returns this same manager, cast so
   * chaining keeps the GlideRequests type; it stays synchronized like the method it overrides.
   */
  @NonNull
  @Override
  public synchronized GlideRequests applyDefaultRequestOptions(
      @NonNull RequestOptions arg0) {
    return (GlideRequests) super.applyDefaultRequestOptions(arg0);
  }

  /**
   * Unlike applyDefaultRequestOptions, this replaces the current defaults instead of merging into
   * them.
   */
  @NonNull
  @Override
  public synchronized GlideRequests setDefaultRequestOptions(
      @NonNull RequestOptions arg0) {
    return (GlideRequests) super.setDefaultRequestOptions(arg0);
  }

  /**
   * Returns this manager after registering the listener, so further default settings can be
   * chained.
   */
  @NonNull
  @Override
  public GlideRequests addDefaultRequestListener(RequestListener<Object> arg0) {
    return (GlideRequests) super.addDefaultRequestListener(arg0);
  }

  /**
   * Only the return type changes here; the request comes from as(Bitmap.class) in the superclass.
   */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<GifDrawable> asGif() {
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  /**
   * Each load overload starts a Drawable request through asDrawable(), so all of them return
   * GlideRequest<Drawable> whatever the source type.
   */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Bitmap arg0) {
    return (GlideRequest<Drawable>) super.load(arg0);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Drawable arg0) {
    return (GlideRequest<Drawable>) super.load(arg0);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable String arg0) {
    return (GlideRequest<Drawable>) super.load(arg0);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Uri arg0) {
    return (GlideRequest<Drawable>) super.load(arg0);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable File arg0) {
    return (GlideRequest<Drawable>) super.load(arg0);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(
      @RawRes @DrawableRes @Nullable Integer arg0) {
    return (GlideRequest<Drawable>) super.load(arg0);
  }

  @Deprecated
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable URL arg0) {
    return (GlideRequest<Drawable>) super.load(arg0);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(
      @Nullable byte[] arg0) {
    return (GlideRequest<Drawable>) super.load(arg0);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Object arg0) {
    return (GlideRequest<Drawable>) super.load(arg0);
  }

  /**
   * The download methods build a File request, so the caller gets the fetched data as a file
   * instead of a decoded image.
   */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> downloadOnly() {
    return (GlideRequest<File>) super.downloadOnly();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> download(@Nullable Object arg0) {
    return (GlideRequest<File>) super.download(arg0);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> asFile() {
    return (GlideRequest<File>) super.asFile();
  }

  /**
   * Sits beneath both default-option methods above, so the manager's defaults are always held as
   * GlideOptions.
   */
  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
     // GlideOptions values are kept unchanged; plain RequestOptions are copied onto a fresh
     // GlideOptions before being stored.
     if (toSet instanceof GlideOptions) {
          super.setRequestOptions(toSet);
     } else {
         super.setRequestOptions(new GlideOptions().apply(toSet));
     }
   }
}
