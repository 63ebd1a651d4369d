package uk.co.calreno.teamfirst;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.lib.BaseActivity;
import uk.co.calreno.teamfirst.lib.Constants;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.ListItem;

/**
 * Scans a deal's QR code from the camera preview and redeems the deal it names: the given item's,
 * or (from the tab bar) the one in the cached deals list whose deal_code it is.
 */
public class QrCodeReaderActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String ARG_ITEM = "arg_item";
    private static final String ARG_SINGLE_DEAL = "arg_single_deal";

    private ListItem item;
    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    private final QRCodeReader reader = new QRCodeReader();
    // Codes already reported as unknown, so a code held in front of the camera toasts once.
    private final Set<String> unknownCodes = new HashSet<>();

    public static Intent BuiltIntent(Context context, ListItem item, boolean singleDeal) {
        Intent intent = new Intent(context, QrCodeReaderActivity.class);
        intent.putExtra(ARG_ITEM, item);
        intent.putExtra(ARG_SINGLE_DEAL, singleDeal);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_reader);
        setUpActionBar();

        if (getIntent().getBooleanExtra(ARG_SINGLE_DEAL, false)) {
            item = (ListItem) getIntent().getSerializableExtra(ARG_ITEM);
        }

        holder = ((SurfaceView) findViewById(R.id.surface_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if (isFinishing()) return;

        // NV21 frames start with the full-size luminance plane, which is all the decoder needs.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);

        try {
            codeFound(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException e) {
            // no readable code in this frame: keep scanning
        } finally {
            reader.reset();
        }
    }

    private void codeFound(String code) {

        if (item != null) {
            if (code.equals(item.deal_code)) {
                redeem(item.id, item.title);
                return;
            }
        } else {
            // The deals list MainActivity fetched at start, so this works offline.
            JSONObject deals = RestClient.getCached(this, "deals_list");
            if (deals != null) {
                try {
                    JSONArray list = deals.getJSONArray("Data");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject deal = list.getJSONObject(i);
                        if (code.equals(deal.optString("deal_code"))) {
                            redeem(deal.getInt("id"), deal.getString("title"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (unknownCodes.add(code)) {
            Toast.makeText(this, "This QR code was not recognised", Toast.LENGTH_SHORT).show();
        }
    }

    // MainActivity uploads the pending redeem when it has a connection.
    private void redeem(int dealId, String title) {

        Constants.addPendingRedeem(this, String.valueOf(dealId));

        Intent intent = new Intent(this, RedeemedActivity.class);
        intent.putExtra("arg_type", 0);
        intent.putExtra("arg_title", title);
        startActivity(intent);
        finish();
    }
}
