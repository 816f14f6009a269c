/*
 * Forwards each of Glide's setup calls to the one MyAppGlideModule created with this object, so
 * that module's options and components are what Glide uses. The request manager factory builds
 * every RequestManager as a GlideRequests, and GlideApp.with relies on that when it casts the
 * result of Glide.with.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.daltatra.fli.mmstraining.ui.common.GlideRequests;
import com.daltatra.fli.mmstraining.ui.common.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Registers the app's {@link MyAppGlideModule} with Glide and makes Glide hand out {@link GlideRequests},
 * as Glide's annotation processor would write it (Glide looks this class up by name).
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    /**
     * Glide creates this class by reflection through a constructor taking a Context, so the
     * signature must stay even though the context is not used here.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whatever the app module answers decides whether Glide also loads the older modules
        // declared in the manifest.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes nothing, so no manifest module that Glide parses is dropped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Without this, the casts to GlideRequests in GlideApp.with would fail.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
