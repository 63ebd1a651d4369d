package uk.co.calreno.teamfirst;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void signedInUserSeesMyTeamWithTheirNumbers() throws Exception {
        MainActivity main = signedInMain();
        TextView points = view(main, R.id.txt_current_points);
        assertEquals("220", points.getText().toString());
        View v = main.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/main.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
