/*
 * Drives the dialer screen: a dialpad whose number filters a contacts list, a bottom bar with
 * dialpad, call and calls-log buttons, an options menu, and a voice-message prompt. Contacts are
 * loaded by loadContacts, which starts a ContactsLoaderThread that posts its array to the
 * DialerHandler. Contact and call-log change callbacks reach that same handler as RELOAD_CONTACTS,
 * so every list update runs on the handler's thread. Registration, mailbox and session events
 * arrive through overridden BaseDialerActivity hooks and update the status bar or the prompt.
 * Listeners added in onCreate are removed in onDestroy.
 */
package net.valmebex.dialer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalvatra.account.AccountSettings;
import com.jalvatra.calllog.CallLogListener;
import com.jalvatra.contacts.Refreshable;
import com.jalvatra.sip.MailboxSource;
import com.jalvatra.sip.ParsedValueListener;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.callslog.CallsLogActivity;
import net.valmebex.contacts.ContactItem;
import net.valmebex.contacts.ContactsActivity;
import net.valmebex.contacts.ContactsList;
import net.valmebex.dialer.widget.Dialpad;
import net.valmebex.dialer.widget.StatusBar;
import net.valmebex.messages.MsgThreadsActivity;
import net.valmebex.settings.SettingsActivity;
import net.valmebex.vps.CallbackActivity;
import net.valmebex.vps.CheckrateActivity;
import net.valmebex.widget.BottomBar;
import net.valmebex.widget.BottomBarCallback;
import net.valmebex.widget.Button;

public class DialerActivity extends BaseDialerActivity
        implements CallLogListener, Refreshable, BottomBarCallback {

    private static final int BTN_DIALPAD = R.id.btn_dialer_dialpad;
    private static final int BTN_CALL = R.id.btn_dialer_call;
    private static final int BTN_MORE = R.id.btn_dialer_more;

    /**
     * Returned by getButtonIds. onBarReady looks up the dialpad and more ids in the bar it is
     * given, so both must exist there.
     */
    private static final int[] dialerButtonIds = new int[]{
            BTN_DIALPAD, BTN_CALL, BTN_MORE
    };

    private Animation fadeInAnimation;

    private Animation fadeOutAnimation;

    private StatusBar statusBar;

    Dialpad dialpad;

    private Button dialpadToggleButton;

    private BottomBar bottomBar;

    private Button moreButton;

    ContactsList contactsList;

    /**
     * Built once with the activity, so the same instance is added in onCreate and removed in
     * onDestroy.
     */
    private ParsedValueListener callListener = new DialerCallListener(this);

    /**
     * Holds the prompt that is currently shown, so a newer prompt or a cleared mailbox can cancel
     * it. VoiceMessageClickListener sets it back to null after its button is pressed.
     */
    AlertDialog voiceMessageDialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        statusBar = (StatusBar) findViewById(R.id.dialpad_status_bar);

        dialpad = (Dialpad) findViewById(R.id.dialer_dialpad);
        dialpad.setListener(new DialpadListener(this));

        bottomBar = (BottomBar) findViewById(R.id.dialer_bottom_bar);
        bottomBar.setCallback(this);

        contactsList = (ContactsList) findViewById(R.id.dialer_contacts);
        contactsList.setScrollListener(new ContactsScrollListener(this));

        // Status is refreshed here only when the service is already connected; otherwise it waits
        // for onResume or a later registration callback.
        if (getService().isConnected()) {
            onRefreshContent();
        }

        // Long presses on rows then reach onCreateContextMenu below, which finds the row from the
        // menu info's position.
        registerForContextMenu(contactsList.getListView());

        VippieApplication.getSipEngine().getCommandSink().addListener(callListener);
        VippieApplication.getContacts().addListener(this);
        VippieApplication.getCallsLogStore().addListener(this);

        // Starts the background load; the list keeps its loading state until the handler receives
        // SHOW_CONTACTS.
        loadContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the same three listeners that onCreate added, so the engine and stores stop
        // calling into a destroyed activity.
        VippieApplication.getSipEngine().getCommandSink().removeListener(callListener);
        VippieApplication.getContacts().removeListener(this);
        VippieApplication.getCallsLogStore().removeListener(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.bottom_bar_dialer;
    }

    @Override
    public final int[] getButtonIds() {
        return dialerButtonIds;
    }

    @Override
    public final void onBarReady(BottomBar bar) {
        // Cached for showDialpad and hideDialpad, which change the toggle button's icon. Both stay
        // null until the bar calls back here.
        dialpadToggleButton = (Button) bar.findViewById(BTN_DIALPAD);
        moreButton = (Button) bar.findViewById(BTN_MORE);
    }

    @Override
    public final void onButtonReleased(Button button) {
        switch (button.getId()) {
            case BTN_DIALPAD:
                // The dialpad's current visibility is the only state that decides which way the
                // toggle goes.
                if (isDialpadVisible())
                    hideDialpad(true);
                else
                    showDialpad(true);
                break;

            case BTN_CALL:
                // The call button dials only while the dialpad is shown; with the dialpad hidden a
                // press does nothing.
                if (isDialpadVisible())
                    onNumberSelected(dialpad.getNumber());
                break;

            case BTN_MORE:
                openCallsLog();
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        ContactItem contact;
        AdapterView.AdapterContextMenuInfo info;

        // Menus raised for views that give no adapter menu info are left without any items.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        // Each row supplies its own listener through getSelection, and that listener fills the
        // menu.
        contact = (ContactItem) contactsList.getAdapter().getItem(info.position);
        contact.getSelection().onCreateContextMenu(contact, menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            // The hardware call key dials the dialpad number while the dialpad is shown and is
            // consumed either way. This matches isHandledOnKeyUp, which reports KEYCODE_CALL as
            // handled.
            case KeyEvent.KEYCODE_CALL:
                if (isDialpadVisible())
                    onNumberSelected(dialpad.getNumber());

                result = true;
                break;

            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        ContactItem contact;
        boolean result;

        // Context-menu items from the contacts list carry adapter menu info. Options-menu items
        // carry none and go to the framework.
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (info == null) {
            result = super.onMenuItemSelected(featureId, item);
        } else {
            contact = (ContactItem) contactsList.getAdapter().getItem(info.position);
            result = contact.getSelection().onContextItemSelected(contact,
                    featureId, item);
        }

        return result;
    }

    // Lets the context menu handler fall back to the default menu handling.
    boolean superOnMenuItemSelected(int featureId, MenuItem item) {
        // Calling the override here would send the item back through the row lookup and its
        // listener, so the base class is called directly.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only an intent that has an action resets the screen. The dialpad is shown without
        // animation and emptied, and the list is refiltered by the now empty number.
        if (intent.getAction() != null && dialpad != null) {
            showDialpad(false);
            dialpad.clearNumber();
            contactsList.filter(dialpad.getNumber());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause; onResume later reapplies the key-tone and vibration settings.
        dialpad.cancelAll();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result;

        result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateRegistrationStatus();

        AccountSettings settings = VippieApplication.getSettings();

        // Read on every resume, so changes made in settings apply when the user returns.
        dialpad.setSoundEnabled(settings.isKeyTonesEnabled());
        dialpad.setVibrateEnabled(settings.isVibrationEnabled());
    }

    @Override
    protected final void onEventReceived(MailboxSource source) {
        super.onEventReceived(source);

        // Only a positive new count shows the prompt; zero leaves any open prompt as it is.
        int newVoice = source.getNewCount();

        if (newVoice > 0)
            showNewVoiceMessageDialog(newVoice);
    }

    @Override
    protected final void onVoiceMessagesChanged(int newVoiceCount, int oldVoiceCount) {
        super.onVoiceMessagesChanged(newVoiceCount, oldVoiceCount);

        if (newVoiceCount > 0)
            showNewVoiceMessageDialog(newVoiceCount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dialer, menu);

        // The callback entry is removed right after inflation, so the menu holds every other
        // dialer entry.
        menu.removeItem(R.id.dialer_menu_callback);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.dialer_menu_preferences:
                startActivity(new Intent(this, SettingsActivity.class));
                result = true;
                break;

            case R.id.dialer_menu_contacts:
                startActivity(new Intent(this, ContactsActivity.class));
                result = true;
                break;

            case R.id.dialer_menu_callslog:
                openCallsLog();
                result = true;
                break;

            case R.id.dialer_menu_callback:
                startActivity(new Intent(this, CallbackActivity.class));
                result = true;
                break;

            case R.id.dialer_menu_checkrate:
                // A null prefix opens the rate checker without EXTRA_PREFIX.
                openCheckrate(null);
                result = true;
                break;

            case R.id.dialer_menu_messages:
                startActivity(new Intent(this, MsgThreadsActivity.class));
                result = true;
                break;

            case R.id.dialer_menu_quit:
                // The session is reset before this activity finishes.
                VippieApplication.resetSession();
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Does nothing when the dialpad is already visible, so the animation and the icon change run
     * once per change.
     */
    private void showDialpad(boolean useAnimation) {
        if (!isDialpadVisible()) {
            // The view is made visible before the fade-in starts; the toggle icon then switches to
            // the hide image.
            dialpad.setVisibility(View.VISIBLE);

            if (useAnimation)
                dialpad.startAnimation(fadeInAnimation);

            dialpadToggleButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_btn_dialer_hide, 0, 0, 0);
        }
    }

    /**
     * Public so ContactsScrollListener can call it. It does nothing when the dialpad is already
     * hidden.
     */
    public final void hideDialpad(boolean useAnimation) {
        if (isDialpadVisible()) {
            if (useAnimation)
                dialpad.startAnimation(fadeOutAnimation);

            dialpad.setVisibility(View.GONE);

            dialpadToggleButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_btn_dialer_show, 0, 0, 0);
        }
    }

    private boolean isDialpadVisible() {
        return dialpad.getVisibility() == View.VISIBLE;
    }

    private void showNewVoiceMessageDialog(int messages) {
        // Only one prompt is kept: an open one is cancelled before the new one replaces it, so
        // repeated events do not stack dialogs.
        if (voiceMessageDialog != null)
            voiceMessageDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.new_messages_title);
        // The resource string is used as a format, with the message count as its only argument.
        builder.setMessage(String.format(
                getString(R.string.new_messages_voice_msg), messages));
        builder.setPositiveButton(R.string.new_messages_voice_btn, new VoiceMessageClickListener(this));

        voiceMessageDialog = builder.create();
        voiceMessageDialog.show();
    }

    /**
     * Reports KEYCODE_CALL as handled, matching onKeyUp, which always consumes that key. Other
     * keys defer to the base class.
     */
    @Override
    protected final boolean isHandledOnKeyUp(int keyCode) {
        boolean result;

        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                result = true;
                break;

            default:
                result = super.isHandledOnKeyUp(keyCode);
                break;
        }

        return result;
    }

    private void updateRegistrationStatus() {
        // Checks three states in order: ready, then registering, then not registered. The status
        // bar's account is cleared in both states that are not ready.
        if (isServiceReady()) {
            statusBar.setRegisterStatus(R.string.account_registered);

        } else if (isRegistering()) {
            statusBar.clearAccount();
            statusBar.setRegisterStatus(R.string.account_trying_register);

        } else {
            statusBar.clearAccount();
            statusBar.setRegisterStatus(R.string.account_not_registered);
        }
    }

    private void openCallsLog() {
        startActivity(new Intent(this, CallsLogActivity.class));
    }

    @Override
    public final void onContactsChanged() {
        // Posts rather than reloading here, so the reload runs on the handler's thread whichever
        // thread the store calls from.
        handler.sendEmptyMessage(DialerHandler.RELOAD_CONTACTS);
    }

    @Override
    public final void onCallLogChanged() {
        handler.sendEmptyMessage(DialerHandler.RELOAD_CONTACTS);
    }

    @Override
    protected final void onSessionDisconnected() {
        super.onSessionDisconnected();

        statusBar.setRegisterStatus(R.string.account_not_registered);
    }

    @Override
    protected final void onMailboxCleared() {
        super.onMailboxCleared();

        if (voiceMessageDialog != null)
            voiceMessageDialog.cancel();
    }

    @Override
    protected final void onRefreshContent() {
        super.onRefreshContent();

        updateRegistrationStatus();
    }

    @Override
    protected final void onRegistrationStatus(int sipCode) {
        super.onRegistrationStatus(sipCode);

        updateRegistrationStatus();

        // In SIP, codes of 400 and above are failures (4xx, 5xx and 6xx), so they show an error;
        // lower codes only refresh the status bar.
        if (sipCode >= 400)
            VippieApplication.showRegistrationError(this, sipCode);
    }

    final void loadContacts() {
        Thread loader;

        // The list is emptied and put into its loading state before the thread starts, so old rows
        // do not show while the new array is built.
        contactsList.showLoading();
        contactsList.setContacts((ContactItem[]) null);

        loader = new ContactsLoaderThread(this);
        // Minimum priority keeps the load behind UI work. Each call starts a new thread, and
        // overlapping loads each post their own SHOW_CONTACTS.
        loader.setPriority(Thread.MIN_PRIORITY);
        loader.start();
    }

    protected final void openCheckrate(String number) {
        Intent checkrate = new Intent(this, CheckrateActivity.class);

        // A null or empty number both leave out EXTRA_PREFIX.
        if (number != null && number.length() > 0)
            checkrate.putExtra("EXTRA_PREFIX", number);

        startActivity(checkrate);
    }

    protected final void dialVoiceNumber() {
        String voiceNumber = VippieApplication.getSettings().getVoiceNumber();

        // An empty voice number shows a toast and dials nothing. Otherwise the number is put in
        // the dialpad and dialled like a typed number.
        if (voiceNumber.length() == 0)
            Toast.makeText(this, R.string.empty_voice_number_error, Toast.LENGTH_LONG).show();
        else {
            dialpad.setNumber(voiceNumber);
            onNumberSelected(voiceNumber);
        }
    }

    /**
     * Created with the activity on the main thread, so its messages, including those that
     * ContactsLoaderThread posts, are handled there.
     */
    Handler handler = new DialerHandler(this);

    final ContactActionListener contactActionListener = new ContactActionListener(this);

    private final DialerActivityAdapter voipEventListener = new DialerActivityAdapter(this);

    private final DialerActivityListener accountEventListener = new DialerActivityListener(this);
}
