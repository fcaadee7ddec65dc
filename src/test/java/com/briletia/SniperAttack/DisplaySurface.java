/*
 * Robolectric shadow for SurfaceView whose holder hands out a canvas that draws into a bitmap.
 * show walks a view tree, gives each SurfaceView's holder a width-by-height ARGB_8888 canvas, and
 * calls surfaceCreated and then surfaceChanged on its callbacks, as a display would. Until show
 * runs, lockCanvas returns null.
 */
package com.briletia.SniperAttack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the display's part for the game's SurfaceViews under Robolectric: a holder whose canvas
 * draws into a bitmap, and a call that creates and sizes the surfaces, so the screens' own
 * drawing threads run.
 */
@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Creates and sizes the surface of every SurfaceView under root, as the display would. */
	public static void show(View root, int width, int height) {
		if (root instanceof SurfaceView) {
			Holder h = ((DisplaySurface) Shadow.extract(root)).holder;
			h.canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
			// Iterates over a copy, so a callback that adds or removes callbacks does not disturb
			// the loop.
			for (SurfaceHolder.Callback callback : h.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
				callback.surfaceCreated(h);
				callback.surfaceChanged(h, PixelFormat.RGBA_8888, width, height);
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				show(((ViewGroup) root).getChildAt(i), width, height);
			}
		}
	}

	static class Holder extends FakeSurfaceHolder {
		/**
		 * Volatile because the screens' drawing threads read it while the test thread sets it in
		 * show.
		 */
		volatile Canvas canvas;

		@Override
		public Canvas lockCanvas() {
			return canvas;
		}

		@Override
		public Canvas lockCanvas(android.graphics.Rect dirty) {
			return canvas;
		}
	}
}
