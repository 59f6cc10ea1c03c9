/*
 * Shows a waiting screen for a live broadcast that has not started yet, then hands the playback
 * data to a listener once it starts. newInstance packs the server clock offset, program, stream
 * string, ad model and client-stream session into the fragment arguments. Each onResume reads them
 * back, fills in the title and poster, measures the time to start against the server-adjusted
 * clock, and runs a one-second CountDownTimer. onPause cancels that timer, so every resume starts
 * again from a fresh calculation. Each tick rewrites the header and the time text. On finish, the
 * time left until broadcast end is computed and passed to the listener with the original
 * arguments.
 */
package com.quanero.android.singlevideopage.livecountdown;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.statistics.clientstream.ClientStreamSessionResponse;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.ImageLoader;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.videoplayer.ad.models.Freewheel;

import java.util.Date;

import se.quanero.android.R;

public class LiveCountdownFragment extends BaseFragment {

    private static final String TAG = LiveCountdownFragment.class.getSimpleName();

    /**
     * Holds the running timer; it is null while the fragment is paused, and startCountdown
     * replaces it.
     */
    protected CountDownTimer countdownTimer;

    /**
     * Time source used only by calculateMillisUntilStart; the clock field defaults to the system
     * wall clock.
     */
    protected interface Clock {
        long currentTimeMillis();
    }

    private Context appContext;
    /**
     * onFinish calls this without a null check, so it must be set before the countdown reaches
     * zero.
     */
    private OnCountdownFinishedListener listener;

    @BindView(R.id.live_countdown_video_title) protected TextView mTitle;
    @BindView(R.id.live_countdown_time_left) protected TextView mTimeLeft;
    @BindView(R.id.live_countdown_header) protected TextView mCountdownHeader;
    @BindView(R.id.live_countdown_image) protected ImageView mImageView;

    private Clock clock = System::currentTimeMillis;

    public interface OnCountdownFinishedListener {
        void onCountdownFinished(
                ProgramObject video,
                String videoStream,
                long millisUntilUnpublish,
                Freewheel freewheel,
                ClientStreamSessionResponse clientStream);
    }

    public void setOnCountdownFinishedListener(OnCountdownFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Values travel as fragment arguments; onResume and onFinish read them back under exactly
     * these keys.
     */
    public static LiveCountdownFragment newInstance(
            long serverTimeDiffMs,
            ProgramObject video,
            String videoStream,
            Freewheel freewheel,
            ClientStreamSessionResponse clientStream) {
        Bundle args = new Bundle();
        // Stored as a boxed Long, which Bundle.getLong reads back as a primitive.
        args.putSerializable("ARGUMENTS_SERVER_TIME_DIFF_MS", serverTimeDiffMs);
        args.putParcelable("ARGUMENTS_VIDEO", video);
        args.putSerializable("ARGUMENTS_VIDEO_STREAM", videoStream);
        args.putParcelable("ARGUMENTS_FREEWHEEL", freewheel);
        args.putSerializable("ARGUMENTS_CLIENT_STREAM", clientStream);

        LiveCountdownFragment fragment = new LiveCountdownFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_live_countdown;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the application context for date formatting in updateCountdownText, so the
        // fragment holds no reference to the activity itself.
        appContext = context.getApplicationContext();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticks while the fragment is not visible; onResume builds a new timer from the
        // current time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();
        Long serverTimeDiffMs = args.getLong("ARGUMENTS_SERVER_TIME_DIFF_MS");
        ProgramObject video = args.getParcelable("ARGUMENTS_VIDEO");
        String videoStream = (String) args.getSerializable("ARGUMENTS_VIDEO_STREAM");
        Freewheel freewheel = args.getParcelable("ARGUMENTS_FREEWHEEL");
        ClientStreamSessionResponse clientStream = (ClientStreamSessionResponse)
                args.getSerializable("ARGUMENTS_CLIENT_STREAM");

        // With no program there is nothing to show or count, so the error is logged, no timer
        // starts and the views stay unfilled.
        if (video == null) {
            Logger.logException(TAG, new Exception("LiveCountdownFragment started without video"));
            return;
        }

        mTitle.setText(video.getTitle());
        int width = getResources().getDisplayMetrics().widthPixels;
        // 0.5625 is 9/16, so the poster is requested at 16:9 for the screen width; for example, a
        // width of 1080 px gives a height of 607 px after truncation.
        int height = (int) (width*0.5625f);
        ImageLoader.loadWithPlaceholder(ImageLoader.resizeUrl(video.getPosterUrl(), width, height), mImageView);

        long millisUntilStart = calculateMillisUntilStart(video, serverTimeDiffMs);
        startCountdown(millisUntilStart, video, videoStream, freewheel, clientStream);
    }

    /**
     * Broadcasts that start today show a live duration under the "starts in" header; later ones
     * show the formatted start date under the "starts" header. broadcastStartDate is dereferenced,
     * so it must not be null.
     */
    protected void updateCountdownText(final long millis, final Date broadcastStartDate) {
        final String timeLeft;

        final boolean startsToday = DateUtils.isToday(broadcastStartDate.getTime());
        if (startsToday) {
            // The timer runs one second longer than the real wait, so one second is taken off
            // here. For example, 61000 ms shows 60000, and anything at or below 1000 shows zero.
            long timeLeftMs = millis > 1000L
                    ? millis - 1000L
                    : 0;

            timeLeft = DateFormatter.formatDuration(timeLeftMs);
            mCountdownHeader.setText(getString(R.string.videoplayer_live_video_starts_in));
        } else {
            timeLeft = DateFormatter.formatDateWithCase(appContext, broadcastStartDate, false);
            mCountdownHeader.setText(getString(R.string.videoplayer_live_video_starts));
        }
        mTimeLeft.setText(timeLeft);
    }

    /**
     * Returns start minus server-adjusted now. For example, start 10:00:00 with device time
     * 09:59:00 and an offset of +30000 gives 30000 ms. A missing start counts as epoch 0, which
     * gives a large negative value.
     */
    protected long calculateMillisUntilStart(final ProgramObject video, final long serverTimeDiffMs) {
        long startTime = video.getBroadcastStart() != null ? video.getBroadcastStart().getTime() : 0;
        long currentTime = clock.currentTimeMillis() + serverTimeDiffMs;
        return startTime - currentTime;
    }

    protected void startCountdown(
            long millisUntilStart,
            final ProgramObject video,
            final String videoStream,
            final Freewheel freewheel,
            final ClientStreamSessionResponse clientStream) {
        // Cancels an earlier timer so two countdowns never tick at the same time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Adds one extra second so the display can reach zero before onFinish. If the start
        // already lies more than a second in the past, the total is not positive and
        // CountDownTimer finishes straight away.
        countdownTimer = new CountDownTimer(millisUntilStart + 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isAdded()) {
                    // If fragment is detached when a tick occurs, cancel the timer
                    countdownTimer.cancel();
                    return;
                }

                updateCountdownText(millisUntilFinished, video.getBroadcastStart());
            }

            @Override
            public void onFinish() {
                // If fragment is detached before finish, don't notify the listener
                if (!isAdded()) {
                    return;
                }

                // The offset is not captured by this anonymous class, so it is read again from the
                // arguments.
                Bundle args = getArguments();
                long serverTimeDiffMs = args.getLong("ARGUMENTS_SERVER_TIME_DIFF_MS");

                // One day in milliseconds, used as the fallback time until unpublish.
                long MILLISECONDS_IN_DAY = 86400000;
                long milliseconds;

                // Time until broadcast end on the server-adjusted clock, for example 1800000 ms
                // when the end is 30 minutes away. A missing or already passed end falls back to
                // one day.
                if (video.getBroadcastEnd() != null) {
                    Logger.debug(TAG, "video will be unpublished at: " + video.getBroadcastEnd());
                    long currentTimeMillis = System.currentTimeMillis() + serverTimeDiffMs;
                    milliseconds = video.getBroadcastEnd().getTime() - currentTimeMillis;

                    if (milliseconds <= 0) {
                        milliseconds = MILLISECONDS_IN_DAY;
                    }
                } else {
                    milliseconds = MILLISECONDS_IN_DAY;
                }

                listener.onCountdownFinished(
                        video,
                        videoStream,
                        milliseconds,
                        freewheel,
                        clientStream);
            }
        };
        countdownTimer.start();
    }

    /**
     * Does nothing before the view is created or after it is destroyed.
     */
    public void setViewVisibility(int visibility) {
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }
}
