package org.dalneto.android.analytics;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import androidx.loader.content.Loader;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.dalneto.android.database.DBObject;
import org.dalneto.android.database.loaders.DBResourceLoader;
import org.dalneto.android.database.loaders.PlatformEventItemViewLoader;
import org.dalneto.android.database.loaders.PlatformEventListenActionLoader;
import org.dalneto.android.models.PlatformEventItemView;
import org.dalneto.android.models.PlatformEventListenAction;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.WnycSharedPreferences;

import timber.log.Timber;

public class PlatformEventLogger {
    public static final int MAX_PLATFORM_EVENTS_IN_SUBMISSION_BATCH = 500;
    public static final int SEND_PLATFORM_EVENTS_INTERVAL_MILLIS = 30000;
    public static final int SEND_PLATFORM_EVENTS_SHORT_INTERVAL_MILLIS = 1000;

    public static final String ITEM_TYPE_LIVE_STREAM = "stream";

    public static final String AUDIO_TYPE_LIVE_STREAM = "livestream";
    public static final String AUDIO_TYPE_ON_DEMAND = "on_demand";

    public static final String ACTION_START = "start";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_RESUME = "resume";
    public static final String ACTION_SKIP_FORWARD = "skip_15_forward";
    public static final String ACTION_SKIP_BACK = "skip_15_back";
    public static final String ACTION_SET_POSITION = "set_position";
    public static final String ACTION_INTERRUPT = "interrupt";
    public static final String ACTION_FINISH = "finish";
    public static final String ACTION_WINDOW_CLOSE = "window_close";

    private Context context;

    private Timer listenActionTimer;
    private Timer itemViewTimer;


    public PlatformEventLogger(Context context) {
        this.context = context;
        startSendPlatformEventsTimer();
    }

    /**
     * Logs an item view event.
     * @param cmsId The CMS ID associated with the view.
     * @param itemType The type of item viewed.
     * @param mobileScreen The screen viewed.
     * @param timestamp The timestamp of the view.
     */
    public void logItemView(Integer cmsId, String itemType, String mobileScreen, Date timestamp) {
        PlatformEventItemView itemView = new PlatformEventItemView();

        if (cmsId > 0) {
            itemView.setCmsId(cmsId);
        }

        itemView.setItemType(itemType);
        itemView.setMobileScreen(mobileScreen);
        itemView.setTimestamp(DateUtils.formatDate(timestamp, DateUtils.WNYC_API_PLATFORM_EVENT_DATE_PATTERN));

        itemView.update(context);
    }

    /**
     * Logs a listen action.
     * @param action The type of action.
     * @param audioType The type of audio.
     * @param cmsId The CMS ID of the item heard.
     * @param streamId The stream ID of the livestream.
     * @param mobileScreen The relevant mobile screen.
     * @param currentAudioPosition The audio position.
     * @param delta The difference between the last position and this one.
     * @param itemType The type of audio item.
     * @param timestamp The timestamp of the action.
     */
    public void logListenAction(String action, String audioType, Integer cmsId, Integer streamId,
                                String mobileScreen, Long currentAudioPosition, Long delta, String itemType, Date timestamp)
    {
        PlatformEventListenAction listenAction = new PlatformEventListenAction();
        listenAction.setAction(action);
        listenAction.setAudioType(audioType);

        if (cmsId > 0) {
            listenAction.setCmsId(cmsId);
        }

        if (currentAudioPosition >= 0) {
            listenAction.setCurrentAudioPosition(currentAudioPosition);
        }

        if (delta >= 0) {
            listenAction.setDelta(delta);
        }

        listenAction.setItemType(itemType);
        listenAction.setMobileScreen(mobileScreen);

        if (streamId > 0) {
            listenAction.setStreamId(streamId);
        }

        listenAction.setTimestamp(DateUtils.formatDate(timestamp, DateUtils.WNYC_API_PLATFORM_EVENT_DATE_PATTERN));

        listenAction.update(context);
    }

    /**
     * Starts the two timers that will periodically send listening events.
     */
    public void startSendPlatformEventsTimer() {
        long delay = 3 * 1000;

        listenActionTimer = new Timer();
        listenActionTimer.schedule(new SendListenActionsTimerTask(listenActionTimer), delay);

        itemViewTimer = new Timer();
        itemViewTimer.schedule(new SendItemViewsTimerTask(itemViewTimer), delay + 1000);
    }

    private class SendPlatformEventsTimerTask extends TimerTask {
        protected Timer timer;

        protected DBResourceLoader getResourceLoader() {
            return null;
        }

        protected JsonObject getPlatformEventAsJsonObject(DBObject platformEvent) {
            return null;
        }

        protected TimerTask getNewTimerTask() {
            return null;
        }

        protected Observable<JsonObject> postPlatformEvents(JsonArray platformEvents) {
            return null;
        }

        public void run() {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            final DBResourceLoader resourceLoader = getResourceLoader();

            resourceLoader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
                @Override
                public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
                    final List platformEvents = resourceLoader.getResources();

                    if (platformEvents.size() == 0) {
                        timer.schedule(getNewTimerTask(), SEND_PLATFORM_EVENTS_INTERVAL_MILLIS);
                        return;
                    }

                    JsonArray eventsArray = new JsonArray();

                    final String browserId = WnycSharedPreferences.getInstance(context).getBrowserId();

                    final int numToProcess = MAX_PLATFORM_EVENTS_IN_SUBMISSION_BATCH < platformEvents.size() ?
                            MAX_PLATFORM_EVENTS_IN_SUBMISSION_BATCH : platformEvents.size();

                    for (int i = 0; i < numToProcess; i++) {
                        JsonObject eventObj = getPlatformEventAsJsonObject((DBObject)platformEvents.get(i));
                        eventObj.addProperty("client", "wnyc_android");
                        eventObj.addProperty("browser_id", browserId);
                        eventObj.addProperty("site_id", 1);

                        eventsArray.add(eventObj);
                    }

                    postPlatformEvents(eventsArray)
                            .subscribe(
                                    result -> {
                                        if (result.has("sucess") && result.get("sucess").getAsBoolean()) {
                                            // Delete all the events that were just posted.
                                            for (int i = 0; i < numToProcess; i++) {
                                                ((DBObject)platformEvents.get(i)).delete(context);
                                            }
                                        }

                                        if (platformEvents.size() != numToProcess)  {
                                            // There are more events to submit. Set up a timer to post
                                            // the next batch shortly.
                                            timer.schedule(getNewTimerTask(), SEND_PLATFORM_EVENTS_SHORT_INTERVAL_MILLIS);
                                        } else {
                                            // No more events to submit. Set up a regular timer to send
                                            // any new events that are added.
                                            timer.schedule(getNewTimerTask(), SEND_PLATFORM_EVENTS_INTERVAL_MILLIS);
                                        }
                                    },
                                    error -> {
                                        Timber.e(error.toString());

                                        // Error occurred. Set a timer to retry sending these events.
                                        timer.schedule(getNewTimerTask(), SEND_PLATFORM_EVENTS_INTERVAL_MILLIS);
                                    }
                            );
                }
            });
            resourceLoader.startLoading();
        }
    }

    private class SendListenActionsTimerTask extends SendPlatformEventsTimerTask {

        public SendListenActionsTimerTask(Timer timer) {
            super();
            this.timer = timer;
        }

        @Override
        protected DBResourceLoader getResourceLoader() {
            return new PlatformEventListenActionLoader(context);
        }

        @Override
        protected JsonObject getPlatformEventAsJsonObject(DBObject platformEvent) {
            PlatformEventListenAction listenAction = (PlatformEventListenAction)platformEvent;
            JsonObject listenEvent = new JsonObject();

            listenEvent.addProperty("item_type", listenAction.getItemType());
            listenEvent.addProperty("action", listenAction.getAction());
            listenEvent.addProperty("mobile_screen", listenAction.getMobileScreen());
            listenEvent.addProperty("audio_type", listenAction.getAudioType());
            listenEvent.addProperty("current_audio_position", listenAction.getCurrentAudioPosition());

            if (listenAction.getStreamId() > 0) {
                listenEvent.addProperty("stream_id", listenAction.getStreamId());
            }

            if (listenAction.getCmsId() > 0) {
                listenEvent.addProperty("cms_id", listenAction.getCmsId());
            }

            listenEvent.addProperty("delta", listenAction.getDelta());
            listenEvent.addProperty("timestamp", listenAction.getTimestamp());

            return listenEvent;
        }

        @Override
        protected TimerTask getNewTimerTask() {
            return new SendListenActionsTimerTask(this.timer);
        }

        @Override
        protected Observable<JsonObject> postPlatformEvents(JsonArray platformEvents) {
            return RestClient.postListenActions(platformEvents);
        }
    }

    private class SendItemViewsTimerTask extends SendPlatformEventsTimerTask {

        public SendItemViewsTimerTask(Timer timer) {
            super();
            this.timer = timer;
        }

        @Override
        protected DBResourceLoader getResourceLoader() {
            return new PlatformEventItemViewLoader(context);
        }

        @Override
        protected JsonObject getPlatformEventAsJsonObject(DBObject platformEvent) {
            PlatformEventItemView itemView = (PlatformEventItemView)platformEvent;

            JsonObject itemViewEvent = new JsonObject();
            itemViewEvent.addProperty("mobile_screen", itemView.getMobileScreen());
            itemViewEvent.addProperty("timestamp", itemView.getTimestamp());

            if (itemView.getCmsId() > 0) {
                itemViewEvent.addProperty("item_type", itemView.getItemType());
                itemViewEvent.addProperty("cms_id", itemView.getCmsId());
            }

            return itemViewEvent;
        }

        @Override
        protected TimerTask getNewTimerTask() {
            return new SendItemViewsTimerTask(this.timer);
        }

        @Override
        protected Observable<JsonObject> postPlatformEvents(JsonArray platformEvents) {
            return RestClient.postItemViews(platformEvents);
        }
    }
}
