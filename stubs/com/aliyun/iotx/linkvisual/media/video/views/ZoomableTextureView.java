// Stand-in for the LinkVisual media SDK, which no registry here serves: a small working
// zoomable TextureView. Taps and long presses come from GestureDetector; a pinch scales the view's
// transform, kept between 1 and the max scale.
package com.aliyun.iotx.linkvisual.media.video.views;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

public class ZoomableTextureView extends TextureView {

    public interface OnZoomableTextureListener {
        boolean onSingleTapConfirmed(ZoomableTextureView textureView, MotionEvent e);

        boolean onDoubleTap(ZoomableTextureView textureView, MotionEvent e);

        void onLongPress(ZoomableTextureView textureView, MotionEvent e);

        void onScaleChanged(ZoomableTextureView textureView, float scale);
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnZoomableTextureListener listener;
    private float maxScale = 1f;
    private float scale = 1f;

    public ZoomableTextureView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(ZoomableTextureView.this, e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap(ZoomableTextureView.this, e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress(ZoomableTextureView.this, e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), maxScale));
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                setTransform(matrix);
                listener.onScaleChanged(ZoomableTextureView.this, scale);
                return true;
            }
        });
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setOnZoomableTextureListener(OnZoomableTextureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
