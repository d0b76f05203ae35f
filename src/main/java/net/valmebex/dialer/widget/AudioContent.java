package net.valmebex.dialer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import net.valmebex.R;
import net.valmebex.contacts.ContactsRepository;
import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.sip.CallInfo;

/**
 *  Calling content shown for an audio call.
 */
public class AudioContent extends CallingContent {
    private ImageView image;
    private TextView name;
    private Chronometer timer;
    private CallInfo call;
    private ContactRecord contact;
    private boolean callChanged;

    public AudioContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *  Indicates which call is displayed, marks changes.
     */
    public final void setCall(CallInfo call) {
        // A different call object triggers a fresh contact lookup on the next updateView(), even
        // if its state is the same.
        if (this.call != call) {
            callChanged = true;
        }

        this.call = call;
    }

    /**
     *  Refresh view to display up to date call params.
     */
    public final void updateView() {
        final CallInfo call = this.call;
        // With no call the view keeps its last content; only the cached contact is dropped.
        if (call == null) {
            contact = null;
            return;
        }

        /*
         *  Text color depends on call state.
         */
        final int color;

        switch (call.getState()) {
        case 4:
            if (call.isHeld() || call.isRemotelyHeld()) {
                color = this.getResources().getColor(R.color.calling_info_held);
            } else {
                color = this.getResources().getColor(R.color.calling_info_active);
            }
            break;
        case 5:
            color = this.getResources().getColor(R.color.calling_info_ended);
            break;
        default:
            color = this.getResources().getColor(R.color.calling_info_default);
        }

        /*
         *  Switch between different views for the call.
         */
        if (call.isConference()) {
            /*
             *  Conference label with a generic image and no timer.
             */
            name.setText(R.string.call_state_conference);
            image.setImageResource(R.drawable.calling_unknown_image);
            timer.stop();
            timer.setVisibility(GONE);
        } else {
            switch (call.getState()) {
            case 4:
                // Chronometer counts on the elapsed-realtime clock. base is wall time minus
                // elapsed time, so subtracting it moves a wall-clock value onto that clock: with
                // wall 1,000,000 and elapsed 400,000, a value of 990,000 becomes 390,000, ten
                // seconds ago.
                final long base = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
                timer.setBase(call.getConnectTime() - base);
                timer.start();
                timer.setVisibility(VISIBLE);
                break;
            case 5:
                // In state 5 only an answered call gets its base reset; otherwise the timer stops
                // where it was.
                if (call.wasAnswered()) {
                    final long base2 = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
                    timer.setBase(call.getConnectTime() - base2);
                }
                timer.stop();
                timer.setVisibility(VISIBLE);
                break;
            default:
                timer.stop();
                timer.setVisibility(GONE);
            }

            name.setTextColor(color);
            timer.setTextColor(color);
        }

        /*
         *  Look up display name and photo once for a newly set call.
         */
        if (callChanged && !call.isConference()) {
            // Cleared only here, so a call that was a conference when set still gets its lookup once
            // it no longer is.
            callChanged = false;

            contact = ContactsRepository.getInstance().findContact(call.getRemoteNumber(), true);
            // A null contact or a negative id counts as no match.
            if (contact != null && contact.getId() >= 0) {
                /*
                 *  If we were able to find any match.
                 */
                name.setText(contact.getName());

                final Bitmap icon = ContactsRepository.getInstance().loadPhoto(contact);
                if (icon != null) {
                    image.setImageBitmap(icon);
                } else {
                    image.setImageResource(R.drawable.calling_unknown_image);
                }
            } else {
                // Without a match the caller's display name (kept as the call's local number) is
                // shown, or the remote number when there is none.
                String username = call.getLocalNumber();
                if (username == null) {

                    username = call.getRemoteNumber();
                }
                name.setText(username);

                image.setImageResource(R.drawable.calling_unknown_image);
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.calling_audio_view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        image = (ImageView) findViewById(R.id.calling_image);
        timer = (Chronometer) findViewById(R.id.calling_timer);
        name = (TextView) findViewById(R.id.calling_name);
    }
}
