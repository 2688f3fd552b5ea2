/*
 * Draws floating chat bubbles as overlay windows, one per contact number, plus a close target at
 * the bottom of the screen. Each start intent from NotificationService either inflates a bubble
 * tagged with a MessageStats or finds the bubble with the same contact_number and raises its
 * unread count. An OverlayRunnable posted to a Handler then places the bubble. Per-number
 * positions are kept in default SharedPreferences and reused when a bubble for that number appears
 * again. The static methods at the end expose private state and methods to the listener, runnable
 * and receiver objects that are given this service.
 */
package com.jaldara.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldara.R;

import java.util.ArrayList;

import timber.log.Timber;
import unnamed.BubbleSettings;
import unnamed.MessageStats;
import unnamed.OverlayReceiver;
import unnamed.OverlayRunnable;
import unnamed.BubbleTouchListener;

public class OverlayService extends Service {

    // WindowManager
    private WindowManager windowManager;

    /**
     * Tracks whether closeView is currently attached to the window manager.
     */
    private boolean overlayAdded;

    /**
     * Side of each bubble in pixels, derived from screen width. relayoutBubbles recomputes it.
     */
    private int bubbleSize;
    private Handler handler;
    private Point screenSize;
    private final float margin = 10;
    /**
     * Last touch coordinates. They are written and read only through the static accessors.
     */
    private float touchX, touchY;

    /**
     * Bubbles in creation order. Its size also feeds computeSpacing, so each bubble already in the
     * list moves the default x of a new one 100 px left.
     */
    private ArrayList<View> bubbles;
    private boolean dragging = false;
    private View closeView;
    private boolean tapping = false;
    private BroadcastReceiver configReceiver;

    /**
     * Removes every bubble and the close view, then stops this service. A failure in the removal
     * step is logged and does not prevent stopService.
     */
    private void removeAllBubbles() {
        try {
            // Iterate over a copy, removeView also removes from the list
            for (View bubble : new ArrayList<>(bubbles)) {
                removeBubble(bubble);
            }

            removeCloseView();
        } catch (Exception e) {
            Log.e("OverlayRemove", e.toString());
            e.printStackTrace();
        }
        try {
            stopService(new Intent(getApplicationContext(), OverlayService.class));
        } catch (Exception e) {
            Log.e("OverlayStopService", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * True when v1's centre lies strictly inside v2's horizontal span and below v2's top, and v2's
     * bottom is not checked. The centre uses bubbleSize, not v1's measured size. Example: v1 at
     * (100, 900) with bubbleSize 180 has centre (190, 990). That overlaps a v2 at (0, 800) that is
     * 400 wide.
     */
    private boolean isOverlapping(View v1, View v2) {
        int[] location = new int[2];
        int[] location2 = new int[2];
        v1.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        v1.getLocationOnScreen(location);
        v2.getLocationOnScreen(location2);
        Point center = new Point();
        center.x = location[0] + bubbleSize / 2;
        center.y = location[1] + bubbleSize / 2;
        return center.x > location2[0] && center.x < (location2[0] + v2.getMeasuredWidth()) && center.y > location2[1];
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bubbles = new ArrayList<>();
        closeView = View.inflate(this, R.layout.remove_view, null);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        screenSize = new Point();
        display.getSize(screenSize);
        // screenSize must be filled before this, because computeBubbleSize divides its width.
        bubbleSize = computeBubbleSize();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        configReceiver = new OverlayReceiver(this);
        final IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("action_configuration_changed");
        // Registered for action_configuration_changed here and unregistered in onDestroy.
        registerReceiver(configReceiver, filter);
    }

    /**
     * Adds closeView as a translucent, non-focusable window of the given size, anchored at the
     * bottom centre. FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
     */
    private void addCloseViewAt(int width, int height) {
        int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        WindowManager.LayoutParams closeViewParams = new WindowManager.LayoutParams(
                width,
                height,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                flag,
                PixelFormat.TRANSLUCENT);

        closeViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        try {
            windowManager.addView(closeView, closeViewParams);
            // Set only when addView succeeds, so removeCloseView removes only a view that was added.
            overlayAdded = true;
        } catch (Exception e) {
            Log.e("OverlayAddClose", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns START_STICKY, so the system may restart the service with a null intent, which the
     * check below skips.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            boolean firstTime;

            final String contactNumber = intent.getStringExtra("contact_number");
            final String contactName = intent.getStringExtra("contact_name");

            //Find existance in Layourt for update content
            View myLayout = findBubbleByNumber(contactNumber);
            // A bubble is reused when its tag number equals the contact number. A null number never
            // matches, so it inflates a new bubble.
            firstTime = myLayout == null;

            if (myLayout == null) {
                myLayout = View.inflate(this, R.layout.layout_bubble, null);
            }

            ImageView profileView = (ImageView) myLayout.findViewById(R.id.chat_head_profile_iv);
            TextView unReadTv = (TextView) myLayout.findViewById(R.id.bubble_unread_tv);

            // Defaults when an extra is absent: an unknown conversation, not a group, and
            // conversation id -1.
            final boolean conversationUnknown = intent.getBooleanExtra("conversation_unknown", true);
            final boolean whatsappGroup = intent.getBooleanExtra("is_whatsapp_group", false);
            final long conversationId = intent.getLongExtra("conversation_id", -1);

            //Check for first time contants
            if (firstTime) {
                ImageView bubbleBackground = (ImageView) myLayout.findViewById(R.id.bubble_bg);

                int backgroundResource = BubbleSettings.getInstance(this).getBubbleBackground();
                bubbleBackground.setImageResource(backgroundResource);

                if (conversationUnknown) {
                    Glide
                            .with(this)
                            .load(Integer.valueOf(R.drawable.avatar_unknown))
                            .placeholder(R.color.transparent)
                            .into(profileView);
                } else {
                    byte[] byteArray = intent.getByteArrayExtra(Notification.EXTRA_SMALL_ICON);
                    if (byteArray != null) {
                        Glide
                                .with(this)
                                .load(byteArray)
                                .placeholder(R.color.transparent)
                                .into(profileView);
                    } else {
                        Glide
                                .with(this)
                                .load(Integer.valueOf(whatsappGroup ? R.drawable.icono04 : R.drawable.icono03))
                                .placeholder(R.color.transparent)
                                .into(profileView);
                    }
                }

                // A new bubble starts with a message count of 1, which is shown as its unread badge.
                MessageStats bubbleTag = new MessageStats(1, conversationId, contactName, contactNumber);

                myLayout.setTag(bubbleTag);
                unReadTv.setText(String.valueOf(1));
            } else {
                MessageStats bubbleTag = (MessageStats) myLayout.getTag();
                // Each repeat message adds one to the message count and the badge.
                bubbleTag.setMessageCount(bubbleTag.getMessageCount() + 1);

                Log.d("OverlayService", "Just update the message : " + bubbleTag.getMessageCount());
                unReadTv.setText(String.valueOf(bubbleTag.getMessageCount()));
            }

            // A new Handler is created on each start. Since onStartCommand runs on the main
            // thread, it posts to the main looper, and getHandler returns the latest one.
            handler = new Handler();
            // The listener is replaced on every message for this bubble, so it carries the newest
            // conversation id and flags.
            myLayout.setOnTouchListener(new BubbleTouchListener(this,
                    myLayout,
                    conversationId,
                    conversationUnknown,
                    whatsappGroup));

            //after adding a view, we are not able to re arrange
            handler.postAtFrontOfQueue(new OverlayRunnable(this, myLayout, firstTime));

            // Because the runnable runs later on this thread, it already sees a new bubble in the
            // list.
            if (firstTime) {
                bubbles.add(myLayout);
            }
        }
        return START_STICKY;
    }

    /**
     * Reads the saved x for the tag's number, with -1542 as the default that marks no saved value.
     * Without one, x is the screen width minus computeSpacing minus half a bubble. Example: width
     * 1080, two bubbles in the list and bubbleSize 180 give 1080 - 200 - 90 = 790.
     */
    private int getSavedX(View v) {
        //Di => Let's see if we have a previous position:
        int x = -1542;
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        int previousX = sharedPreferences.getInt("com.stickers.whatsapp.KEY_LAST_KNOW_X" + ((MessageStats) v.getTag()).getNumber(), x);
        if (previousX != x) {
            //We have a previous position, lets assign it:
            x = previousX;
            Timber.d("Exist previous position");
        } else {
            Timber.d("No exist previous position");

            //Con posicion al costado derecho
            x = (int) (screenSize.x - computeSpacing() - bubbleSize / 2.0f);
        }
        return x;
    }

    /**
     * Same lookup for y. With no saved value, y is the vertical middle of the screen, so a height
     * of 1920 gives 960.
     */
    private int getSavedY(View v) {
        //Di => Let's see if we have a previous position:
        int y = -1542;
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        int previousY = sharedPreferences.getInt("com.stickers.whatsapp.KEY_LAST_KNOW_Y" + ((MessageStats) v.getTag()).getNumber(), y);
        if (previousY != y) {
            //We have a previous position, lets assign it:
            y = previousY;
            Timber.d("Exist previous position");
        } else {
            Timber.d("No exist previous position");

            y = (int) (screenSize.y / 2.0f);
        }
        return y;
    }

    /**
     * When fromSaved is false, x and y come from the tag's getX and getY.
     * This method and savePosition store screen coordinates there.
     */
    private WindowManager.LayoutParams createLayoutParams(boolean fromSaved, View v) {

        int x, y;
        MessageStats bubbleTag = (MessageStats) v.getTag();

        // With fromSaved true, the saved or default position is written into the tag below, so
        // later calls with false reuse it.
        if (fromSaved) {
            x = getSavedX(v);
        } else {
            x = bubbleTag.getX();
        }

        if (fromSaved) {
            y = getSavedY(v);
        } else {
            y = bubbleTag.getY();
        }

        //Actualizar valores de posicion
        if (fromSaved) {
            bubbleTag.setX(x);
            bubbleTag.setY(y);
        }

        int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // A bubbleSize square at (x, y), measured from the top-left through the gravity below.
        // Being non-focusable, it leaves key input with the window underneath.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                bubbleSize,
                bubbleSize,
                x,
                y,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                flag
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        windowParams.gravity = Gravity.TOP | Gravity.START;
        return windowParams;
    }

    /**
     * Position comes from createLayoutParams, which updates the tag first when fromSaved is true.
     */
    private void addViewToWindow(View view, boolean fromSaved) {
        try {
            Timber.d("Adding view from start : %b", fromSaved);
            windowManager.addView(view, createLayoutParams(fromSaved, view));
        } catch (Exception e) {
            // The view may already be attached to the window
        }
    }

    /**
     * 100 px for each bubble currently in the list.
     */
    private int computeSpacing() {
        return bubbles.size() * 100;
    }

    /**
     * Recomputes the size, then detaches every bubble and re-adds it at the position held in its
     * tag. Every bubble must be attached here, because removeViewImmediate throws for one that is
     * not and nothing catches it in this method.
     */
    private void relayoutBubbles() {
        bubbleSize = computeBubbleSize();
        for (View bubble : bubbles) {
            windowManager.removeViewImmediate(bubble);
        }

        for (View bubble : bubbles) {
            addViewToWindow(bubble, false);
        }
    }

    /**
     * For a screen 1080 px wide: small 154, medium 180, big 216, using integer division.
     */
    private int computeBubbleSize() {
        BubbleSettings bubbleSettings = BubbleSettings.getInstance(this);
        // 0 = small, 2 = big, otherwise medium
        if (bubbleSettings.getBubbleDefaultSize() == 0) {
            return screenSize.x / 7;
        } else if (bubbleSettings.getBubbleDefaultSize() == 2) {
            return screenSize.x / 5;
        } else {
            return screenSize.x / 6;
        }
    }

    /**
     * If removeViewImmediate throws, the view stays in the list.
     */
    private void removeBubble(View view) {
        try {
            windowManager.removeViewImmediate(view);
            bubbles.remove(view);
        } catch (Exception e) {
            Log.e("OverlayRemove", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * overlayAdded is reset even when removal throws, so a later addCloseViewAt can add the view
     * again.
     */
    private void removeCloseView() {
        if (overlayAdded) {
            try {
                windowManager.removeViewImmediate(closeView);
            } catch (Exception e) {
                Log.e("OverlayRemove", e.toString());
                e.printStackTrace();
            }
            overlayAdded = false;
        }
    }

    private View findBubbleByNumber(String contactNumber) {
        int index = 0;
        // Compares each tag's getNumber() with the number. Returns null when nothing matches.
        while ((index < bubbles.size()) && !(((MessageStats)bubbles.get(index).getTag()).getNumber().equals(contactNumber))) {
            index++;
        }
        return index < bubbles.size() ? bubbles.get(index) : null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so this returns null.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            removeAllBubbles();
        } catch (Exception e) {
            Log.e("OverlayFinishService", e.toString());
            e.printStackTrace();
        }
        // Runs after the try, so the receiver is unregistered even if bubble removal fails.
        unregisterReceiver(configReceiver);
    }

    /**
     * Stores the on-screen position in the tag and in preferences, keyed by prefix plus tag number.
     * apply() writes asynchronously.
     */
    private void savePosition(View view) {

        int[] location = new int[2];
        view.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        view.getLocationOnScreen(location);

        //location[0] //X
        //location[1] //Y
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        MessageStats bubbleTag = (MessageStats) view.getTag();
        // The tag keeps these screen coordinates, so relayoutBubbles puts the bubble back here.
        bubbleTag.setX(location[0]);
        bubbleTag.setY(location[1]);

        Timber.d("Persisting position for key:%s -> x:%d,y:%d",
                bubbleTag.getNumber(),
                location[0],
                location[1]);

        // The same key strings that getSavedX and getSavedY read, so a bubble for this number
        // reopens here after the service restarts.
        sharedPreferences.edit()
                .putInt("com.stickers.whatsapp.KEY_LAST_KNOW_X" + bubbleTag.getNumber(), location[0])
                .putInt("com.stickers.whatsapp.KEY_LAST_KNOW_Y" + bubbleTag.getNumber(), location[1])
                .apply();
    }

    /**
     * These static methods only forward to private fields and methods of the given instance and
     * add no logic of their own.
     */
    public static void setTouchX(OverlayService service, float touchX) {
        service.touchX = touchX;
    }

    public static void setTouchY(OverlayService service, float touchY) {
        service.touchY = touchY;
    }

    public static float getTouchX(OverlayService service) {
        return service.touchX;
    }

    public static float getTouchY(OverlayService service) {
        return service.touchY;
    }

    public static void setTapping(OverlayService service, boolean tapping) {
        service.tapping = tapping;
    }

    public static boolean isTapping(OverlayService service) {
        return service.tapping;
    }

    public static boolean isOverlayAdded(OverlayService service) {
        return service.overlayAdded;
    }

    public static void addCloseViewAt(OverlayService service, int width, int height) {
        service.addCloseViewAt(width, height);
    }

    public static int getBubbleSize(OverlayService service) {
        return service.bubbleSize;
    }

    public static boolean isDragging(OverlayService service) {
        return service.dragging;
    }

    public static void setDragging(OverlayService service, boolean dragging) {
        service.dragging = dragging;
    }

    public static boolean isOverlapping(OverlayService service, View v1, View v2) {
        return service.isOverlapping(v1, v2);
    }

    public static View getCloseView(OverlayService service) {
        return service.closeView;
    }

    /**
     * The Handler from the latest start with an intent, or null before the first one.
     */
    public static Handler getHandler(OverlayService service) {
        return service.handler;
    }

    public static void removeCloseView(OverlayService service) {
        service.removeCloseView();
    }

    public static void savePosition(OverlayService service, View view) {
        service.savePosition(view);
    }

    public static void removeBubble(OverlayService service, View view) {
        service.removeBubble(view);
    }

    public static WindowManager getWindowManager(OverlayService service) {
        return service.windowManager;
    }

    public static WindowManager.LayoutParams createLayoutParams(OverlayService service, boolean fromSaved, View view) {
        return service.createLayoutParams(fromSaved, view);
    }

    public static void addViewToWindow(OverlayService service, View view, boolean fromSaved) {
        service.addViewToWindow(view, fromSaved);
    }

    public static void relayoutBubbles(OverlayService service) {
        service.relayoutBubbles();
    }
}
