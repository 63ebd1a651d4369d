// Stand-in for Google Maps' MapView: no tiles; a plain background with a dot and the title for each
// marker, placed around the camera target at the camera's zoom.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(229, 227, 223));
        CameraPosition camera = map.getCameraPosition();
        float density = getResources().getDisplayMetrics().density;
        // 256 dp span the whole world at zoom 0; each zoom level doubles it.
        double pxPerDegree = 256 * density * Math.pow(2, camera.zoom) / 360;
        paint.setTextSize(12 * density);
        for (Marker marker : map.getMarkers()) {
            float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - camera.target.longitude) * pxPerDegree);
            float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - camera.target.latitude) * pxPerDegree);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 6 * density, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x + 8 * density, y + 4 * density, paint);
            }
        }
    }
}
