/*
 * Runs a touch hit-test over a QuranImageView. onCreate binds the view, logs the display size and
 * loads a page of records from QuranDBHandler. Once the window gains focus and the view has been
 * measured, onWindowFocusChanged turns fixed source coordinates into view pixels using the view's
 * measured size. Each onTouch call then checks the touch point against that rectangle, hands the
 * view either two rectangles or zeroed parameters, and requests a redraw.
 */
package com.dalvavik.qurantestbed.ui.activities;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dalvavik.qurantestbed.R;
import com.dalvavik.qurantestbed.model.CoordinateModel;
import com.dalvavik.qurantestbed.model.QuranModel;
import com.dalvavik.qurantestbed.util.QuranDBHandler;
import com.dalvavik.qurantestbed.util.QuranImageView;

import java.util.ArrayList;
import java.util.List;

public class TouchTestActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

    private float coordinateX,coordinateY;
    private int deviceWidth,deviceHeight;
    /**
     * The scales and the test bounds stay 0 until the first onWindowFocusChanged, so a touch
     * before that only hits at exactly (0,0).
     */
    private double x_scale,y_scale;
    private double testX1,testX2,testY1,testY2;
    private QuranImageView testImage;

    List<CoordinateModel> coordinateModelList = new ArrayList<>();
    List<QuranModel> quranModelList = new ArrayList<>();
    QuranDBHandler dbHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_test);

        testImage = (QuranImageView)findViewById(R.id.testImage);
        testImage.setOnTouchListener(this);
        // registerForContextMenu makes a long press on the image open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(testImage);
        testImage.getMeasuredWidth();

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        deviceWidth = point.x;
        deviceHeight = point.y;


        Log.d("WINDOW X: ", String.valueOf(deviceWidth));
        Log.d("WINDOW Y: ", String.valueOf(deviceHeight));

        dbHandler = new QuranDBHandler(TouchTestActivity.this, null, null, 1);
        // The loaded list is only logged here; no other method in this class reads it.
        quranModelList = dbHandler.showRecordsPerPage(0);
        Log.d("LIST COUNT", String.valueOf(quranModelList.size()));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("X-IMAGE ", String.valueOf(testImage.getMeasuredWidth()));
        Log.d("Y-IMAGE ", String.valueOf(testImage.getMeasuredHeight()));
        double xWidth=1260;
        double yHeight=2038;
        double testWidth, testHeight;
        // Measured sizes are set only after layout, which is why the scaling happens here and not
        // in onCreate; it also reruns on every focus gain or loss.
        testWidth = testImage.getMeasuredWidth();
        testHeight = testImage.getMeasuredHeight();

        // Example: a measured width of 630 gives x_scale 2.0, so testX1 = 38.8125 and testX2 =
        // 595.1796875. A measured size of 0 makes the scale Infinity and collapses the bounds to
        // 0.
        x_scale = xWidth/testWidth;
        y_scale = yHeight/testHeight;

        Log.d("SCALE-X", String.valueOf(x_scale));
        Log.d("SCALE-Y", String.valueOf(y_scale));

        testX1 = 77.625/x_scale;
        testX2 = 1190.359375/x_scale;
        testY1 = 3/y_scale;
        testY2 = 134/y_scale;

        Log.d("IN-X1", String.valueOf(testX1));
        Log.d("IN-X2", String.valueOf(testX2));
        Log.d("IN-Y1", String.valueOf(testY1));
        Log.d("IN-Y2", String.valueOf(testY2));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        coordinateX = event.getX();
        coordinateY = event.getY();
        // The list is cleared so each touch starts from an empty set of rectangles.
        coordinateModelList.clear();
        testImage.canvasParameter(0,0.0,0.0,0.0,0.0);
        testImage.draw(new Canvas());
        Log.d("X:", String.valueOf(coordinateX));
        Log.d("Y:", String.valueOf(coordinateY));
        // All four bounds are inclusive, so a touch exactly on an edge counts as a hit.
        if(coordinateX >=testX1
                && coordinateX <=testX2
                && coordinateY >=testY1
                && coordinateY <=testY2){
            showToast("SUCCESS!!",false);
            Log.d("STATUS", "SUCCESS!!");
            coordinateModelList.add(new CoordinateModel(testX1,testX2,testY1,testY2));
            // The second rectangle is moved 30 px inward on both horizontal edges and 30 px down
            // on both vertical edges.
            coordinateModelList.add(new CoordinateModel(testX1+30,testX2-30,testY1+30,testY2+30));
            testImage.canvasParameter(coordinateModelList);
            testImage.draw(new Canvas());
        }
        else{
            testImage.canvasParameter(0,0.0,0.0,0.0,0.0);
            testImage.draw(new Canvas());
        }
        // invalidate schedules the on-screen redraw, which uses whichever parameters were passed
        // last.
        testImage.invalidate();
        testImage.maxAyahWidth(testImage.getWidth());
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    private void showToast(String title, boolean showLonger){
        Toast.makeText(TouchTestActivity.this, title, showLonger?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId()==R.id.testImage) {
            menu.add("One");
            menu.add("Two");
            menu.add("Three");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.testImage:
                v.showContextMenu();
                break;
        }
    }
}
