/*
 * Runs the in-call screen. Call events from the base class (outgoing, incoming, ringing,
 * confirmed, ended, media, video mode, conference start and end) update four things, each keyed to
 * the active call: the list of calls, the bottom bar buttons, the options menu and an audio or
 * video content view. Bottom bar presses and menu choices go to the call manager or the audio
 * control, which answer, end, hold, mute, switch speaker, transfer, bridge or join calls. The
 * button fields are set only in onBarReady, and the menu field stays null until the options menu
 * is created, so every menu update checks it first. Ended calls are posted to a handler with a
 * delay, and removeCall finishes the activity once the list holds no calls.
 */
package net.valmebex.dialer;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvatra.account.AccountSettings;
import com.jalvatra.log.Log;
import com.jalvatra.sip.CallAudio;
import com.jalvatra.sip.CallInfo;
import com.jalvatra.sip.CallControl;
import com.jalvatra.sip.Conference;

import java.util.List;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.tracking.ActivityTracker;
import net.valmebex.dialer.widget.AudioContent;
import net.valmebex.dialer.widget.CallsList;
import net.valmebex.dialer.widget.Dialpad;
import net.valmebex.dialer.widget.VideoContent;
import net.valmebex.messages.MessagesActivity;
import net.valmebex.widget.BottomBar;
import net.valmebex.widget.BottomBarCallback;
import net.valmebex.widget.Button;

public class CallingActivity extends BaseCallingActivity implements BottomBarCallback {

	/**
	 * Ids of the five bottom bar buttons, handed out by getButtonIds; onBarReady looks up each of
	 * these same ids.
	 */
	private final static int[] buttonIds = { R.id.btn_calling_dialpad, R.id.btn_calling_accept, R.id.btn_calling_accept_video, R.id.btn_calling_endcall,
			R.id.btn_calling_more };

	private BottomBar bottomBar;

	private Button dialpadButton;
	private Button acceptButton;
	private Button acceptVideoButton;
	private Button endCallButton;
	private Button moreButton;

	/**
	 * Loaded in onCreate and played when the dialpad is shown; fadeOutAnimation plays when it is
	 * hidden with animation.
	 */
	private Animation fadeInAnimation;

	private Animation fadeOutAnimation;

	private Dialpad dialpad;

	private CallsList callsList;

	private AudioContent audioContent;
	private VideoContent videoContent;

	/**
	 * Obtained and disabled in onCreate and re-enabled in onDestroy, so the lock screen stays off
	 * while this screen exists.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * Receives the delayed message that onCallEnded posts with message code 1 and the ended call.
	 */
	private Handler callHandler = new CallingHandler( this );

	/**
	 * Captured in onCreateOptionsMenu and again in onPrepareOptionsMenu; each menu update method
	 * returns without doing anything while it is null.
	 */
	private Menu menu;

	@Override
	public final int getLayoutId() {
		return R.layout.bottom_bar_calling;
	}

	@Override
	protected final void onConferenceStart( Conference call ) {
		super.onConferenceStart( call );

		// The member calls are replaced by one conference entry. For example, if the list holds
		// calls A and B and they join a conference, both are removed and the single conference is
		// added.
		int count = call.getCallCount();

		for ( int i = 0; i < count; i++ ) {
			callsList.removeCall( call.getCall( i ) );
		}

		callsList.addCall( call );
		callsList.refresh();
	}

	@Override
	protected final void onMediaStateChanged( CallInfo call, int mediaState ) {
		super.onMediaStateChanged( call, mediaState );

		// The hold item and the content view follow only the active call, but the list is
		// refreshed for any call because it shows every call's media state.
		if ( getActiveCall() == call ) {
			updateHoldMenuItem( call );
			updateContent( call );
		}

		callsList.refresh();
	}

	@Override
	protected final void onCallTransferred( CallInfo call, CallInfo target ) {
		super.onCallTransferred( call, target );
	}

	@Override
	protected final void onCallDtmf( CallInfo call, String digit ) {
		super.onCallDtmf( call, digit );
	}

	@Override
	public final void onBarReady( BottomBar bar ) {
		// These fields are null until this runs, and updateButtons and hideDialpad dereference
		// them.
		dialpadButton = (Button) bar.findViewById( R.id.btn_calling_dialpad );
		acceptButton = (Button) bar.findViewById( R.id.btn_calling_accept );
		acceptVideoButton = (Button) bar.findViewById( R.id.btn_calling_accept_video );
		endCallButton = (Button) bar.findViewById( R.id.btn_calling_endcall );
		moreButton = (Button) bar.findViewById( R.id.btn_calling_more );
	}

	@Override
	public final void onButtonReleased( Button b ) {
		switch ( b.getId() ) {
		case R.id.btn_calling_dialpad:

			// A press toggles the dialpad. Showing it fades it in and switches the button icon to
			// the hide form, while hiding it plays the fade-out.
			if ( isDialpadVisible() )
				hideDialpad( true );
			else if ( !isDialpadVisible() ) {
				dialpad.setVisibility( View.VISIBLE );
				dialpad.startAnimation( fadeInAnimation );
				dialpadButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_btn_dialer_hide, 0, 0, 0 );
			}

			break;

		case R.id.btn_calling_accept:
			CallInfo call = getActiveCall();
			answerCall( call, false );

			break;

		case R.id.btn_calling_accept_video:
			call = getActiveCall();
			answerCall( call, true );

			break;

		case R.id.btn_calling_endcall:
			call = getActiveCall();

			// After ending the call, the dialpad is hidden without animation so it is gone at
			// once.
			endCall( call );
			hideDialpad( false );

			break;

		case R.id.btn_calling_more:
			openOptionsMenu();

			break;
		}
	}

	@Override
	protected final void onConferenceEnd( Conference call ) {
		super.onConferenceEnd( call );

		// The count is read first, then the conference entry is swapped back for its member calls,
		// which reverses onConferenceStart.
		int count = call.getCallCount();

		callsList.removeCall( call );

		for ( int i = 0; i < count; i++ ) {
			callsList.addCall( call.getCall( i ) );
		}

		callsList.refresh();
	}

	@Override
	protected final void onCallVideoMode( CallInfo call, int videoMode ) {
		super.onCallVideoMode( call, videoMode );

		// The video view is refreshed only for the active call and only while it is on screen;
		// updateContent handles switching between views.
		if ( call == getActiveCall() ) {
			if ( videoContent.getVisibility() == View.VISIBLE ) {
				videoContent.refresh();
			}
		}
	}

	@Override
	protected final void onCallTransferTo( CallInfo call, String dest ) {
		super.onCallTransferTo( call, dest );

		try {
			// Once the call has been transferred to the destination, this side's leg is hung up.
			getCallManager().hangUpCall( call );
		} catch ( Exception e ) {

		}
	}

	@Override
	public final int[] getButtonIds() {
		return buttonIds;
	}

	@Override
	protected final void onOutgoingCall( CallInfo call ) {
		super.onOutgoingCall( call );
		// The call is added to the list before the buttons change; the menu and content change
		// only if the new call became the active one.
		addToCallsList( call );
		updateButtons();

		if ( getActiveCall() == call ) {
			updateMenuItems( call );
			updateContent( call );
		}
	}

	@Override
	protected final void onIncomingCall( CallInfo call ) {
		super.onIncomingCall( call );
		addToCallsList( call );
		updateButtons();

		if ( getActiveCall() == call ) {
			updateMenuItems( call );
			updateContent( call );
		}
	}

	@Override
	protected final void onCallRinging( CallInfo call ) {
		super.onCallRinging( call );

		callsList.refresh();
		updateButtons();

		if ( getActiveCall() == call ) {
			updateMenuItems( call );
		}
	}

	@Override
	protected final void onCallConfirmed( CallInfo call ) {
		super.onCallConfirmed( call );

		callsList.refresh();
		updateButtons();

		if ( getActiveCall() == call ) {
			updateContent( call );
			updateMenuItems( call );
		}
	}

	@Override
	protected final void onCallEnded( CallInfo call ) {
		super.onCallEnded( call );

		// A call that ended while in a conference gets its own list entry again, so it can be
		// shown as ended.
		if ( call.isInConference() ) {
			callsList.addCall( call );
		}

		// A conference with no calls left is removed at once through removeCall, which can finish
		// the activity; any other ended call is removed later by the handler message.
		if ( call.isConference() && ( (Conference) call ).getCallCount() == 0 ) {
			removeCall( call );
		} else {
			// remove the ended call from the list after a short delay
			callHandler.sendMessageDelayed( callHandler.obtainMessage( 1, call ), 3000 );
		}

		callsList.refresh();
		updateButtons();

		// When the active call ends or no calls remain, the content and menu are updated for the
		// ended call first, and then both content views are given a null call.
		if ( getActiveCall() == call || getCallCount() == 0 ) {
			updateContent( call );
			updateMenuItems( call );

			audioContent.setCall( null );
			videoContent.setCall( null );
		}
	}

	@Override
	protected final void onActiveCallChanged( CallInfo call ) {
		super.onActiveCallChanged( call );

		updateMenuItems( call );
		updateContent( call );
	}

	/**
	 * With more than one call in the manager, the call is brought to the front instead of held. With a single
	 * call, its hold state is flipped. An exception skips updateButtons.
	 */
	protected final void toggleCallHold( CallInfo call ) {
		CallControl c;

		try {
			c = getCallManager();

			if ( c.getCallCount() > 1 ) {
				c.setForegroundCall( call );
			} else {
				c.setHeld( call, !call.isHeld() );
			}

			updateButtons();
		} catch ( Exception e ) {
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// The layout must be set before any findViewById below, and all later view fields come
		// from it.
		setContentView( R.layout.calling );

		// find animations
		fadeInAnimation = AnimationUtils.loadAnimation( this, android.R.anim.fade_in );
		fadeOutAnimation = AnimationUtils.loadAnimation( this, android.R.anim.fade_out );

		// find the bottom bar
		bottomBar = (BottomBar) findViewById( R.id.calling_bottom_bar );
		bottomBar.setCallback( this );

		// set up dialpad
		dialpad = (Dialpad) findViewById( R.id.calling_dialpad );
		dialpad.useSingleDigits();
		// Dialpad key presses go to a DtmfListener bound to this activity, and list actions go to
		// a CallHoldListener.
		dialpad.setListener( new DtmfListener( this ) );

		// set up list of calls
		callsList = (CallsList) findViewById( R.id.calling_callslist );
		callsList.setListener( new CallHoldListener( this ) );

		// set up views for each call mode
		audioContent = (AudioContent) findViewById( R.id.calling_content );
		videoContent = (VideoContent) findViewById( R.id.calling_content_video );

		// add all existing calls to the list
		CallControl c = getCallManager();
		// Calls that already exist in the manager when the screen opens are listed here, so the
		// list starts in step with the manager.
		int count = c.getCallCount();

		for ( int i = 0; i < count; i++ ) {
			CallInfo call = c.getCallAt( i );
			callsList.addCall( call );
		}

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService( Context.KEYGUARD_SERVICE );
		// The tag passed to newKeyguardLock names this activity; the lock is disabled right away.
		keyguardLock = keyguardManager.newKeyguardLock( "CallingActivity" );
		keyguardLock.disableKeyguard();

		ActivityTracker.activityCreated( getApplicationContext() );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.calling, menu );
		this.menu = menu;

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with disableKeyguard in onCreate.
		keyguardLock.reenableKeyguard();

		ActivityTracker.activityDestroyed( getApplicationContext() );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
		case R.id.calling_menu_mute:
			CallAudio a = getAudioControl();
			// Mute is toggled from the current audio state, and the menu item is then redrawn so
			// it offers the opposite action.
			a.setMuted( !a.isMuted() );
			updateMuteMenuItem( getActiveCall() );
			return true;

		case R.id.calling_menu_speaker:
			a = getAudioControl();
			a.setSpeakerOn( !a.isSpeakerOn() );
			updateSpeakerMenuItem( getActiveCall() );
			return true;

		case R.id.calling_menu_hold:
			try {
				CallControl c = getCallManager();
				// Hold acts on the manager's foreground call, not on the list selection.
				CallInfo call = c.getForegroundCall();
				c.setHeld( call, !call.isHeld() );
			} catch ( Exception e ) {
			}
			return true;

		case R.id.calling_menu_addcall:
			showDialer();
			return true;

		case R.id.calling_menu_transfer:
			try {
				List< CallInfo > sel = callsList.getSelectedCalls();

				// Transfer depends on the selection. With two selected calls they are bridged,
				// with one the user is asked for a number for it, and with none the foreground
				// call is used. Any other count does nothing.
				if ( sel.size() == 2 ) {
					CallInfo cs1 = sel.get( 0 );
					CallInfo cs2 = sel.get( 1 );

					Log.info( "CallingActivity: transfering calls: " + cs1.getRemoteNumber() + " and " + cs2.getRemoteNumber() );
					getCallManager().bridgeCalls( cs1, cs2 );
				} else if ( sel.size() == 1 ) {
					CallInfo cs1 = sel.get( 0 );
					requestTransferNumber( cs1 );
				} else if ( callsList.getSelectedCount() == 0 ) {
					CallInfo cs1 = getCallManager().getForegroundCall();
					requestTransferNumber( cs1 );
				}
			} catch ( Exception e ) {
			}

			return true;

		case R.id.calling_menu_conference:
			try {
				// If the current call is a conference, splitConference splits it. Otherwise, more
				// than one selected connected call is joined by joinCalls, and in any other
				// case joinConnectedCalls joins every connected call.
				CallInfo call = getCallManager().getForegroundCall();

				if ( call.isConference() ) {
					getCallManager().splitConference( (Conference) call );
				} else if ( callsList.getSelectedConnectedCount() > 1 ) {
					getCallManager().joinCalls( callsList.getSelectedConnectedCalls() );
				} else {
					getCallManager().joinConnectedCalls();
				}
			} catch ( Exception e ) {
			}

			return true;

		case R.id.calling_menu_chat:
			Intent i = new Intent( this, MessagesActivity.class );
			// Opens messaging with the active call's remote number passed as EXTRA_ADDRESS.
			i.putExtra( "EXTRA_ADDRESS", getActiveCall().getRemoteNumber() );
			startActivity( i );
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		// The menu is re-captured and updated each time before it is shown, so item visibility
		// matches the current active call.
		this.menu = menu;
		updateMenuItems( getActiveCall() );

		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	protected void onResume() {
		super.onResume();

		AccountSettings settings = VippieApplication.getSettings();

		// Key tone and vibration settings are read on every resume, so changes made while the
		// screen was in the background take effect.
		dialpad.setSoundEnabled( settings.isKeyTonesEnabled() );
		dialpad.setVibrateEnabled( settings.isVibrationEnabled() );
	}

	@Override
	protected void onStart() {
		super.onStart();

		// On start, the buttons, list and content are brought up to date from the manager's
		// current state.
		updateButtons();
		callsList.refresh();
		updateContent( getActiveCall() );
	}

	final void removeCall( CallInfo call ) {
		callsList.removeCall( call );
		callsList.refresh();

		// When the last call is removed, the screen closes itself.
		if ( callsList.getCallCount() == 0 ) {
			finish();
		}
	}

	private void hideDialpad( boolean animate ) {
		if ( isDialpadVisible() ) {
			if ( animate ) {
				// The fade-out starts before the view is set to GONE; with animate false the
				// dialpad simply disappears.
				dialpad.startAnimation( fadeOutAnimation );
			}

			dialpad.setVisibility( View.GONE );
			dialpadButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_btn_dialer_show, 0, 0, 0 );
		}
	}

	private void updateButtons() {
		CallInfo call = getActiveCall();

		if ( call != null ) {
			if ( call.isIncoming() ) {
				// The video accept button appears only when the call has video and the manager's
				// only video call is this one.
				boolean enableVideoButton = call.hasVideo() && getCallManager().getVideoCallCount() == 1;
				dialpadButton.setVisibility( View.GONE );
				acceptButton.setVisibility( View.VISIBLE );
				acceptVideoButton.setVisibility( enableVideoButton ? View.VISIBLE : View.GONE );
				endCallButton.setVisibility( View.VISIBLE );
				endCallButton.setEnabled( true );
				// For an incoming active call, the bar shows accept, video accept and end; dialpad
				// and more are hidden.
				moreButton.setVisibility( View.GONE );
			} else {
				int i = getCallManager().getCallCount();
				// enableEndCall is false only when the manager has exactly one call and that
				// call's state is 5.
				boolean enableEndCall = ( i == 1 && call.getState() == 5 ? false : true );
				setCallButtonsState( enableEndCall );
			}
		} else {
			// With no active call, the in-call layout is shown with the end button disabled.
			setCallButtonsState( false );
		}
	}

	/**
	 * Shows the in-call layout: dialpad, end and more are visible, both accept buttons are hidden,
	 * and only the end button's enabled state varies.
	 */
	private void setCallButtonsState( boolean endCallEnabled ) {
		dialpadButton.setVisibility( View.VISIBLE );
		acceptButton.setVisibility( View.GONE );
		acceptVideoButton.setVisibility( View.GONE );
		endCallButton.setVisibility( View.VISIBLE );
		endCallButton.setEnabled( endCallEnabled );
		moreButton.setVisibility( View.VISIBLE );
	}

	private void addToCallsList( CallInfo call ) {
		callsList.addCall( call );
		callsList.refresh();
	}

	private void updateContent( CallInfo call ) {
		// Both views always receive the call, even the one about to be hidden, so each holds the
		// current call when it is switched in.
		audioContent.setCall( call );
		videoContent.setCall( call );

		if ( call != null && call.hasVideo() ) {
			// Show video only for an active call that is not held on either side,
			// otherwise use AudioContent
			if ( call.isConnected() && !call.isHeld() && !call.isRemotelyHeld() ) {
				// Video case: the audio view is hidden, the video view is shown, and the video
				// view is then refreshed.
				if ( audioContent.getVisibility() == View.VISIBLE ) {
					audioContent.setVisibility( View.GONE );
				}

				if ( videoContent.getVisibility() == View.GONE ) {
					videoContent.setVisibility( View.VISIBLE );
				}

				videoContent.refresh();
			} else {
				hideVideoContent();
				showAudioContent();
				audioContent.updateView();
			}
		} else {
			hideVideoContent();
			showAudioContent();
			audioContent.updateView();
		}
	}

	private void hideVideoContent() {
		if ( videoContent.getVisibility() == View.VISIBLE ) {
			videoContent.setVisibility( View.GONE );
		}
	}

	private void showAudioContent() {
		if ( audioContent.getVisibility() == View.GONE ) {
			audioContent.setVisibility( View.VISIBLE );
		}
	}

	private boolean isDialpadVisible() {
		return ( dialpad.getVisibility() == View.VISIBLE );
	}

	private void updateHoldMenuItem( CallInfo call ) {
		if ( menu != null ) {
			MenuItem item = menu.findItem( R.id.calling_menu_hold );

			if ( call != null && call.isConnected() && !call.isConference() ) {
				// Icon and title name the action a press will perform, so a held call shows unhold
				// and a call that is not held shows hold.
				item.setIcon( call.isHeld() ? R.drawable.ic_menu_unhold : R.drawable.ic_menu_hold );
				item.setTitle( call.isHeld() ? R.string.menu_unhold : R.string.menu_hold );
				item.setVisible( true );
			} else {
				item.setVisible( false );
			}
		}
	}

	private void updateMuteMenuItem( CallInfo call ) {
		if ( menu != null ) {
			MenuItem item = menu.findItem( R.id.calling_menu_mute );

			if ( call != null && call.isConnected() ) {
				CallAudio s = getAudioControl();

				// A muted call offers unmute and an unmuted call offers mute, with the state read
				// from the shared audio control rather than from the call.
				item.setIcon( s.isMuted() ? R.drawable.ic_menu_unmute : R.drawable.ic_menu_mute );
				item.setTitle( s.isMuted() ? R.string.menu_unmute : R.string.menu_mute );
				item.setVisible( true );
			} else {
				item.setVisible( false );
			}
		}
	}

	private void updateSpeakerMenuItem( CallInfo call ) {
		if ( menu != null ) {
			MenuItem item = menu.findItem( R.id.calling_menu_speaker );

			if ( call != null && call.isConnected() ) {
				CallAudio s = getAudioControl();
				// When the speaker is on, the item offers to turn it off, and when it is off the
				// item offers to turn it on.
				item.setIcon( s.isSpeakerOn() ? R.drawable.ic_menu_speaker_off : R.drawable.ic_menu_speaker_on );
				item.setTitle( s.isSpeakerOn() ? R.string.menu_speaker_off : R.string.menu_speaker_on );
				item.setVisible( true );
			} else {
				item.setVisible( false );
			}
		}
	}

	private void updateMenuItems( CallInfo call ) {
		if ( menu != null ) {
			if ( menu != null ) {
				MenuItem item = menu.findItem( R.id.calling_menu_addcall );
				// Whether another call may be added is decided by canAddCall from the base class.
				if ( canAddCall() ) {
					item.setVisible( true );
				} else {
					item.setVisible( false );
				}
			}

			updateSpeakerMenuItem( call );
			updateMuteMenuItem( call );
			updateHoldMenuItem( call );

			if ( menu != null ) {
				MenuItem item = menu.findItem( R.id.calling_menu_transfer );

				// Show the menu item if call is not a conference
				if ( call != null && !call.isConference() && getCallCount() > 0 ) {
					int selCount = callsList.getSelectedCount();

					// These icons match the transfer action. Two selected calls show the two-call
					// icon used for bridging, zero or one selected show the single icon, and three
					// or more hide the item.
					if ( selCount == 2 ) {
						item.setIcon( R.drawable.ic_menu_transfer2 );
						item.setVisible( true );
					} else if ( selCount <= 1 ) {
						item.setIcon( R.drawable.ic_menu_transfer );
						item.setVisible( true );
					} else {
						item.setVisible( false );
					}
				} else {
					item.setVisible( false );
				}
			}

			if ( menu != null ) {
				MenuItem item = menu.findItem( R.id.calling_menu_conference );

				// The start-conference form is shown when more than one connected call is selected,
				// or when nothing is selected and more than one call is connected. The end form is
				// shown otherwise, but only when the call is itself a conference.
				if ( call != null && ( callsList.getSelectedConnectedCount() > 1 || ( callsList.getSelectedCount() == 0 && getConnectedCallCount() > 1 ) ) ) {
					// For example, with no selection and two connected calls, the start form is
					// shown even when the active call is a conference.
					item.setIcon( R.drawable.ic_menu_conference );
					item.setTitle( R.string.menu_conference );
					item.setVisible( true );
				} else if ( call != null && call.isConference() ) {
					item.setIcon( R.drawable.ic_menu_conference_end );
					item.setTitle( R.string.menu_conference_end );
					item.setVisible( true );
				} else {
					item.setVisible( false );
				}
			}

			if ( menu != null ) {
				MenuItem item = menu.findItem( R.id.calling_menu_chat );

				// Chat is offered only for an active call that is not a conference, since it needs
				// the call's single remote number.
				if ( call != null ) {
					if ( call.isConference() ) {
						item.setVisible( false );
					} else {
						item.setVisible( true );
					}
				} else {
					item.setVisible( false );
				}
			}
		}
	}

}
