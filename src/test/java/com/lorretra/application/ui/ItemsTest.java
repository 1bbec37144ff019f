/*
 * Inflates the app's layouts and custom views on a bare Activity and checks how they size, draw
 * and apply their XML attributes. Most checks reach into a view's children by id, so they depend
 * on the ids inside the item layouts. The geometry checks call measure and layout by hand with
 * exact sizes, because no view is attached to a window.
 */
package com.lorretra.application.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View inflate(int layout) {
        return View.inflate(activity, layout, null);
    }

    /** Every layout under src/main/res/layout inflates: its tags name classes that exist and its attrs fit them. */
    @Test
    public void everyLayoutInflates() {
        // list() yields file names whose stem is the layout's resource name; the relative path
        // resolves only from the module directory.
        for (String file : new java.io.File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            try {
                // The FrameLayout parent gives each root proper layout params, and any failure is
                // rethrown as an AssertionError carrying the layout's name.
                View.inflate(activity, id, new android.widget.FrameLayout(activity));
            } catch (RuntimeException e) {
                throw new AssertionError(name, e);
            }
        }
    }

    @Test
    public void editItemHoldsContentUnitAndTextAndFiresItsClickOnCallOnClick() {
        View root = inflate(R.layout.fragment_user_info);
        EditItem height = (EditItem) root.findViewById(R.id.ei_height);
        EditItem sex = (EditItem) root.findViewById(R.id.ei_sex);
        // As fragment_user_info sets them, the height row shows its editable content field, while
        // the sex row hides it and shows its text instead.
        assertEquals(View.VISIBLE, height.findViewById(R.id.edit_content).getVisibility());
        assertEquals(View.GONE, sex.findViewById(R.id.edit_content).getVisibility());
        assertEquals(activity.getString(R.string.man), sex.getText());
        height.setContent("170");
        height.setUnit("(in)");
        assertEquals("170", height.getContent());
        assertEquals("(in)", ((TextView) height.findViewById(R.id.edit_unit)).getText().toString());
        final int[] clicks = {0};
        sex.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        // callOnClick must reach the listener given through setItemOnclickListener, counting
        // exactly one click.
        sex.callOnClick();
        assertEquals(1, clicks[0]);
    }

    /** SelectItem and UnitItem show the attributes their layout gives them. */
    @Test
    public void selectItemAndUnitItemShowTheAttrsTheirLayoutGives() {
        View root = inflate(R.layout.fragment_alert_set);
        // The first alarm row shows a switch and hides its icon, keeping its space; the
        // find-device row shows a forward arrow, no switch and an icon drawable.
        SelectItem clock = (SelectItem) root.findViewById(R.id.si_clock1);
        assertEquals(activity.getString(R.string.clock), ((TextView) clock.findViewById(R.id.menu_title)).getText().toString());
        assertEquals("8:00", clock.getContent());
        assertEquals(View.VISIBLE, clock.findViewById(R.id.menu_switch).getVisibility());
        assertEquals(View.INVISIBLE, clock.findViewById(R.id.menu_icon).getVisibility());
        SelectItem find = (SelectItem) root.findViewById(R.id.si_find_device);
        assertEquals(View.VISIBLE, find.findViewById(R.id.menu_forward).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.menu_switch).getVisibility());
        assertNotNull(((ImageView) find.findViewById(R.id.menu_icon)).getDrawable());

        UnitItem metric = (UnitItem) inflate(R.layout.activity_unit).findViewById(R.id.unit_metric);
        TextView title = (TextView) metric.findViewById(R.id.tv_unit_title);
        ImageView icon = (ImageView) metric.findViewById(R.id.iv_unit_icon);
        assertEquals(activity.getString(R.string.unit_metric), title.getText().toString());
        assertNotNull(icon.getDrawable());
        assertEquals(View.INVISIBLE, icon.getVisibility());
        // Selecting makes the icon visible and turns the title to the colorBg colour.
        metric.setUnitSelect(true);
        assertTrue(metric.isSelect());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(activity.getResources().getColor(R.color.colorBg), title.getCurrentTextColor());
    }

    @Test
    public void autoLocateHorizontalViewSizesItemsAndReportsTheOneSettledInTheMiddle() {
        AutoLocateHorizontalView view = (AutoLocateHorizontalView)
                inflate(R.layout.test_auto_list).findViewById(R.id.auto_locate_horizontal_view);
        java.util.List<Integer> values = new java.util.ArrayList<>();
        for (int i = 0; i < 20; i++) {
            values.add(i * 5);
        }
        final int[] selected = {-1};
        // Ten items per width on a 1000 px view gives 100 px children; the first sits at 450, so
        // its centre is the view's centre of 500.
        view.setItemCount(10);
        view.setAdapter(new com.lorretra.application.adapter.BarAdapter(activity, values));
        view.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void selectedPositionChanged(int pos) {
                selected[0] = pos;
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100);
        assertEquals(100, view.getChildAt(0).getWidth());
        assertEquals(450, view.getChildAt(0).getLeft());
        // Scrolling 320 px moves the centre 3.2 item widths along, and once the scroll goes idle
        // the listener reports item 3.
        view.scrollBy(320, 0);
        view.onScrollStateChanged(AutoLocateHorizontalView.SCROLL_STATE_IDLE);
        assertEquals(3, selected[0]);
    }

    /** A long initial text inflates; longer texts get smaller and a short one gets the full size back. */
    @Test
    public void autoTextViewShrinksLongerTextsMoreAndRestoresShortOnes() {
        AutoTextView view = new AutoTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "An initial text of some length").build());
        // full is the size after inflating with a long initial text, and it is also the size a
        // short text must get back later.
        float full = view.getTextSize();
        view.setText("Eleven char");
        float mid = view.getTextSize();
        view.setText("A text of sixteen+");
        // Only the order is checked: the 18-character text ends up smaller than the 11-character
        // one.
        assertTrue(view.getTextSize() < mid);
        view.setText("Short");
        // A delta of 0 demands that the short text returns exactly to the first size.
        assertEquals(full, view.getTextSize(), 0);
    }

    /** Without title and state attributes the ring draws; in a wide space its text is centred in its square. */
    @Test
    public void circularViewDrawsWithoutTitleOrStateAndCentresTextInItsSquare() {
        // Null attributes check that the ring draws without a title or state attribute.
        CircularView ring = new CircularView(activity, null);
        ring.setText("42");
        ring.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        final float[] textX = {-1};
        // The Canvas subclass records the x at which "42" is drawn instead of drawing it.
        ring.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if ("42".equals(text)) textX[0] = x;
            }
        });
        // Measured 400 by 200, the ring's square is 200 wide, and text centred in it is drawn at x
        // 100.
        assertEquals(100, textX[0], 0);
    }

    /** The bars start 50px in: at width 674 the first (12 of 124 minutes) spans 50 to 110. */
    @Test
    public void sleepBarsGiveTheFirstSegmentItsShareAfterTheStart() {
        RectangleView list = (RectangleView) inflate(R.layout.test_auto_list).findViewById(R.id.rv_list);
        RectangleHourView hours = new RectangleHourView(activity);
        // Only layout is called, so both bar views work out their segments from the 674 px width
        // set here.
        list.layout(0, 0, 674, 120);
        hours.layout(0, 0, 674, 120);
        // Both views put the same boundary between x 109, in segment 0, and x 110, in segment 1.
        assertEquals(0, list.getSelect(109));
        assertEquals(1, list.getSelect(110));
        assertEquals(0, hours.getSelect(109));
        assertEquals(1, hours.getSelect(110));
    }
}
