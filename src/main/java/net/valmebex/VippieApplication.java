package net.valmebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jalvatra.account.AccountSettings;
import com.jalvatra.calllog.CallLogStore;
import com.jalvatra.contacts.ContactField;
import com.jalvatra.contacts.ContactProvider;
import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.log.Log;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.ManagerException;
import com.jalvatra.sip.SessionException;
import com.jalvatra.sip.SipHeaders;
import com.jalvatra.sip.SipSession;

import net.valmebex.callslog.CallsLogRepository;
import net.valmebex.contacts.ContactNumberLists;
import net.valmebex.contacts.ContactsRepository;
import net.valmebex.dialer.DialerActivity;
import net.valmebex.dialer.NativeCallmodeActivity;
import net.valmebex.messages.MessageStoreManager;
import net.valmebex.messages.MessagesActivity;
import net.valmebex.messages.XmppBinder;
import net.valmebex.service.xmpp.PresenceSourceProvider;
import net.valmebex.service.xmpp.PresenceSourceRegistry;
import net.valmebex.settings.AppSettings;
import net.valmebex.settings.VippieSettings;
import net.valmebex.sip.SipManager;
import net.valmebex.util.AppLogSink;

/**
 * Central glue provider that ties sip sessions status with active activity.
 * 
 * <p>Provides facilities to establish and break SiP connection.
 */
public class VippieApplication extends Application {

	/**
	 * Created by startSip and dropped by resetSession, so the listener is registered with the
	 * session at most once.
	 */
	protected static CallHandler callHandler;
    protected static SipStateListener sipListener;

    /**
     * Set by startSip once the engine is connected or connecting, and cleared by resetSession. It is
     * not the session's own registration state.
     */
    static boolean sipStarted;
    static Context appContext;
    /**
     * Non-null while an error dialog is up, and suppresses further dialogs. Both dialog buttons,
     * and any dismissal or cancel of the dialog, set it back to null.
     */
    static AlertDialog errorDialog;
    /**
     * Last number taken over by NativeCallReceiver. A repeat of the same number is let through to
     * the native dialer.
     */
    static String lastNativeNumber;
    private static boolean initialized = false;
    private static final XmppBinder xmppBinder = new XmppBinder();

    /**
     * Set <code>Log</code> sink and store application context.
     */
    public VippieApplication() {
        Log.setSink(new AppLogSink());
        // Set at construction, so getContext() works even before onCreate().
        appContext = this;
    }
    
    /**
     * Retrieves proper display name for contact record that should be shown in the UI.
     * 
     * @param contact <code>ContactRecord</code> object itself
     * @param address raw address or number of source
     * @return display name retrieved from record or default address/primary field
     */
    public static String resolveDisplayName(ContactRecord contact, String address) {
        String displayName = null;
        // Priority: a contact name that is not blank (for a contact with id >= 0), then the raw
        // address, then the contact's primary field value; null with neither a contact nor an address.
        if (contact != null && contact.getId() >= 0 && (contact.getName() != null && !contact.getName().trim().equals(""))) {
            displayName = contact.getName();
        } else if (address != null) {
            displayName = address;
        } else if (contact != null) {
            ContactField field = contact.getSelectedField();
            if (field != null) {
                displayName = field.getValue();
            }
        }
        return displayName;
    }
    
    /**
     * Destroys the SIP connection and drops the session listener.
     */
    public static void resetSession() {
        // Clears sipStarted and drops the handler and listener, so the next startSip builds fresh
        // ones.
        sipStarted = false;
    	SipManager.getInstance().disconnect();
    	if (sipListener != null) {
            SipManager.getInstance().removeSessionListener(sipListener);
            sipListener = null;
        }
        if (callHandler != null) {
            SipManager.getInstance().getCallManager().removeCallListener(callHandler);
        }
        callHandler = null;
    }

    /**
     * Displays error dialog for proper status.
     * 
     * @param ctx context in which dialog should be spawned
     * @param errorCode code for which dialog go shown
     */
    public static void showRegistrationError(Context ctx, int errorCode) {

        // Only one dialog at a time: errors that arrive while one is shown are dropped. 502 and
        // 408 map to the server message, 403 to the authentication message.
        if (errorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(R.string.regstate_error_title);
            int message;
            switch (errorCode) {
                case 502:
                case 408:
                    message = R.string.regstate_server_error;
                    break;

                case 403:
                    message = R.string.regstate_authentification_error;
                    break;

                default:
                    message = R.string.regstate_unknown_error;
                    break;
            }
            builder.setMessage(message);
            builder.setNeutralButton(R.string.regstate_ok_button, new DialogDismissListener());
            builder.setPositiveButton(R.string.regstate_settings_button, new SettingsDialogListener(ctx));
            errorDialog = builder.create();
            errorDialog.setOnDismissListener(new DialogDismissListener());
            errorDialog.show();
        }

    }

    /**
     * Entry point to initiate active call from chat or address book, contact itself can bring list of numbers to select from.
     * 
     * @param ctx context in which call should be spawned
     * @param contact instance of <code>ContactRecord</code> to which to call
     * @param mode mode passed on to {@link #handleNumber(Context, String, int)}
     */
    public static void startCall(Context ctx, ContactRecord contact, int mode) {

        // With several numbers, the user picks one, and the choice goes to handleNumber with the
        // same mode. With one, the selected field is used, and nothing happens if there is none.
        if (contact.getFieldCount() > 1) {
            ContactNumberLists numberLists = new ContactNumberLists();
            numberLists.loadNumbers(ctx, contact);
            String[] numbers = numberLists.getLabeledNumbers();
            showChooser(ctx, contact.getName(), numbers, new ContactChoiceListener(numberLists, ctx, mode));

        } else {
            int i = 1;
            switch (mode) {
                case 2:
                    i = 3;
                    break;

                default:
                    i = 1;
            }
            ContactField field = contact.getSelectedField();
            String number = null;
            if (field == null) {
                if ((i % 2) != 0) {
                }
            } else {
                number = field.getValue();
            }
            if (number != null) {
                handleNumber(ctx, number, mode);
            }
        }
    }

    /**
     * Starts native caller activity for the given number.
     * 
     * @param ctx context in which caller should be executed (activity).
     * @param number to which contact to call on
     */
    public static void startNativeCall(Context ctx, String number) {

        Intent intent = new Intent(ctx, NativeCallmodeActivity.class);
        intent.putExtra("EXTRA_NUMBER", number);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required in broadcast receiver
        ctx.startActivity(intent);
    }

    /**
     * Creates call to contact by means of provides active session, or opens messages.
     * 
     * @param ctx context in which caller should be executed (activity).
     * @param number to which contact to call on
     * @param mode 0 or 1 to place a call, 2 to open messages
     * @see SipManager
     * @see SipSession
     */
    public static void handleNumber(Context ctx, String number, int mode) {
        // Uses appContext for the toast, so any context works, including a receiver's.
        if (number == null || number.length() <= 0) {
            Toast.makeText(appContext, R.string.empty_number_error, Toast.LENGTH_LONG).show();
            return;
        }

        Activity activity = null;
        // Modes other than 0, 1 and 2 do nothing.
        switch (mode) {

            case 0:
            case 1: {
                SipSession session = SipManager.getInstance();
                AppSettings appSettings = VippieSettings.getInstance();
                // Echo cancellation is reapplied from settings before every call.
                session.getCallAudio().setEchoCancellation(appSettings.getEchoCancellation());
                
                if (session.isRegistered()) {
                    try {
                    	// Existing calls are cleared before the new one is placed.
                    	session.getCallManager().removeEndedCalls();
                    	session.getCallManager().dialNumber(number, 0);
                        // Clearing this lets a later native dial of the same number be intercepted
                        // again.
                        lastNativeNumber = null;
                        if (ctx instanceof Activity) {
                            activity = (Activity) ctx;
                            // The calling screen closes unless it is the dialer itself. A
                            // ManagerException leaves everything as is.
                            if (!(activity instanceof DialerActivity)) {
                                activity.finish();
                            }
                        }
                    } catch (ManagerException e) {

                    }
                } else {
                    // Display error message
                    Toast.makeText(appContext, R.string.regstate_default_error, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case 2: {

                Intent intent = new Intent(ctx, MessagesActivity.class);
                intent.putExtra("EXTRA_ADDRESS", number);
                ctx.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Simple method that displays list of options for called activity.
     * 
     * @param ctx context in which dialog should be spawned (activity)
     * @param title to dialog should be displayed
     * @param items menu items to be listed in dialog
     * @param listener to be notified when an item is chosen
     */
    public static void showChooser(Context ctx, String title, String[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setItems(items, listener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Places a native phone call to the given number.
     * 
     * @param number on which contact should be called
     */
    public static void dial(String number) {
        // Uri.decode turns percent-escapes back into plain characters before the tel URI is built.
        // NEW_TASK is required because the application context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Uri.decode(number), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
    
    /**
     * Method used to resolve proper display name for raw address or phone number.
     * 
     * @param address raw address or phone number to be converted to display name
     * @see {@link #resolveDisplayName(ContactRecord, String)}
     */
    public static String lookupDisplayName(String address) {   
        ContactRecord contact = ContactsRepository.getInstance().findContact(address, true);
        return resolveDisplayName(contact, address);
    }

    /**
     * Registers the session listener and connects the SIP engine when it is not connected.
     */
	public static void startSip() {
		
		// Safe to call repeatedly: the handler and listener are created once. A SessionException
		// leaves sipStarted unchanged.
		if (callHandler == null) {
            callHandler = new CallHandler();
        }
        if (sipListener == null) {
        	sipListener = new SipStateListener();
            SipManager.getInstance().addSessionListener(sipListener);
        }
        try {
            if (!SipManager.getInstance().isConnected())
            	SipManager.getInstance().connect();
            sipStarted = true;
        } catch (SessionException e) {
        }
	}

    /**
     * Static entry point for application context to be passed around in the sake of UI management.
     * 
     * @return <code>Context</code> application context
     */
    public static Context getContext() {
        return appContext;
    }
    
    /**
     * Returns the active SIP session.
     * 
     * @return <code>SipSession</code> the only active instance of SiP session
     * @see {@link net.valmebex.sip.SipManager}
     * @see {@link SipSession}
     */
    public static SipSession getSipEngine() {
        return SipManager.getInstance();
    }

    /**
     * Checks whether string is null or empty.
     * 
     * @param s string to be checked
     * @return <code>boolean</code> true if string is null or empty
     */
    private static boolean isEmpty(String s) {
        return (s == null || s.equals(""));
    }

    /**
     * Retrieves the presence provider.
     * 
     * @return <code>PresenceSourceProvider</code> the only active instance of presence provider
     * @see {@link PresenceSourceProvider}
     */
    public static PresenceSourceProvider getXmppService() {
        return PresenceSourceRegistry.getInstance();        
    }
    
    /**
     * Returns currently active settings.
     * 
     * @return <code>AppSettings</code> current setting
     * @see {@link AppSettings}
     */
    public static AppSettings getSettings() {
        return VippieSettings.getInstance();
    }

    /**
     * Resets the settings instance.
     */
    public static void resetSettings() {
        VippieSettings.resetInstance();
    }

    /**
     * Application bound resolver used in order to query database via CP.
     * 
     * @return <code>ContentResolver</code> content resolver
     */
    public static ContentResolver getResolver() {
        return appContext.getContentResolver();
    }
    
    /**
     * Application bound provider that is able to return contacts data.
     * 
     * @return <code>ContactProvider</code> proper instance of {@link com.jalvatra.contacts.ContactProvider} type. 
     */
    public static ContactProvider getContacts() {
        return ContactsRepository.getInstance();
    }
    
    /**
     * Application bound message provider.
     * 
     * @return <code>MessageStore</code> proper instance of {@link com.jalvatra.messages.MessageStore} type. 
     */
    public static MessageStore getMessageService() {
        return MessageStoreManager.getInstance();
    }
    
    /**
     * Application bound call log provider.
     * 
     * @return <code>CallLogStore</code> proper instance of {@link com.jalvatra.calllog.CallLogStore} type. 
     */
    public static CallLogStore getCallsLogStore() {
        return CallsLogRepository.getInstance();
    }
    
    /**
     * Removes the reference to the last native number.
     */
    public static void clearNumber() {
        lastNativeNumber = null;
    }

    /**
     * Entry point to propagate account settings to session.
     */
    public static void applyAccountSettings() {
        SipSession session = SipManager.getInstance();
        // Does nothing while the session is disconnected.
        if (session.isConnected()) {
            AccountSettings accountSettings = VippieSettings.getInstance();
            String userName     = accountSettings.getUserName();
            String password     = accountSettings.getPassword();
            String domain       = accountSettings.getDomain();
            // Port 1305 when the tunnel is enabled, otherwise the standard SIP port 5060.
            int port        	= session.isTunnelEnabled() ? 1305 : 5060;            
            String authUsername = accountSettings.getAuthUserName();
            String displayName  = accountSettings.getDisplayName();
            String outboundProxy = accountSettings.getOutboundProxy();
            
            // User name, password and domain are all required to register. Without them, an
            // existing registration is dropped and the user is asked to configure the account.
            if (!isEmpty(userName) && !isEmpty(password) && !isEmpty(domain)) {
                try {
                    SipHeaders headers = new SipHeaders();
                    headers.userName = userName;
                    headers.password = password;
                    headers.domain = domain;
                    headers.port = port;
                    headers.authUserName = authUsername;
                    headers.displayName = displayName;
                    headers.outboundProxy = outboundProxy;
                    session.register(headers);
                } catch (SessionException e) {
                }
            } else {
                try {
                    if (session.isRegistered()) {
                        session.unregister();
                    }
                } catch (SessionException e) {
                    
                }
                Toast.makeText(appContext, appContext.getString(R.string.error_configure_account), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Cancels the error dialog if one is shown.
     */
    public static void dismissError() {
    	if (errorDialog != null) {
    		errorDialog.cancel();
    		errorDialog = null;
    	}
    }
    
    /**
     * Closes the SIP connection and the database.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Same teardown as resetSession, but sipStarted and callHandler are left as they are.
        SipManager.getInstance().disconnect();
        if (sipListener != null) {
            SipManager.getInstance().removeSessionListener(sipListener);
            sipListener = null;
        }
        DatabaseProvider.close();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Opened here and closed in onTerminate.
        DatabaseProvider.init(this);
    }
    
    @Override
    public void onLowMemory() {
    	super.onLowMemory();

        Log.info("VippieApplication.onLowMemory()");
    }

    /**
     * Broadcast receiver that hands outgoing native calls to the native call mode activity while SIP is registered.
     */
    public static class NativeCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the result data below stops the native dialer from receiving this number.
            String number = getResultData();
            int callMode = VippieApplication.getSettings().getNativeCallMode();

            Log.warn("NativeCallReceiver: " + intent.getAction() + " " + number);

            // Taken over only in native call mode 0 while SIP is registered. The same number twice
            // in a row passes through the second time and clears lastNativeNumber.
            if (number != null && !number.equals(VippieApplication.lastNativeNumber)
                    && (callMode == 0) && (VippieApplication.getSipEngine().isRegistered())) {
                setResultData(null);
                VippieApplication.lastNativeNumber = number;
                VippieApplication.startNativeCall(context, number);
            }
            else
            	VippieApplication.lastNativeNumber = null;
        }
    }

    public static class SipServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast starts SIP. startSip tolerates repeated calls.
            VippieApplication.startSip();
        }

    }
}
