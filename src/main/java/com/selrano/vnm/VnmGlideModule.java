package com.selrano.vnm;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's app module: lets Glide's compiler generate GlideApp.
 */
@GlideModule
public final class VnmGlideModule extends AppGlideModule {
}
