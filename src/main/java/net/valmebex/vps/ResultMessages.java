/*
 * Turns a server result code into the text shown in the callback status line. Codes 100 to 104
 * answer commands such as login and connect, and the small codes answer status polls. Any other
 * value, including 0 and 105, gives "Unknown", so the result is never null.
 */
package net.valmebex.vps;

/**
 * Maps callback result codes to human-readable messages.
 */
public final class ResultMessages {

	/**
	 * Called by ConnectThread for a failed command and by StatusChecker for every polled code
	 * except 105.
	 */
	protected static String getStatusMessage(int code) {
		String message;
		switch (code) {
		//
		// Standard return statuses.
		//
		case 100:
			message = "OK";
			break;
		case 101:
			message = "Failed";
			break;
		case 102:
			message = "Autorization Failed";
			break;
		case 103:
			message = "Login success";
			break;
		case 104:
			message = "Wrong Parameters";
			break;
			
		//
		// Server callback statuses.
		//
		case 2:
			// StatusChecker ends the session after this code and after code 4.
			message = "Login incorrect";
			break;
		case 3:
			message = "User registered successful";
			break;
		case 4:
			message = "Hang up";
			break;
		case 9:
			message = "Clients connected";
			break;
		case 10:
			message = "Busy";
			break;
		case 11:
			message = "No answer";
			break;
		case 12:
			message = "Call has been rejected";
			break;
		case 16:
			message = "Insufficient funds";
			break;
		case 17:
			message = "Call ended because of insufficient funds";
			break;
		case 24:
			message = "Wrong source number";
			break;
		case 25:
			message = "Wrong destination number";
			break;
		case 26:
			message = "Destination is alerting";
			break;
		case 27:
			message = "Source is alerting";
			break;
		case 28:
			message = "Source number connected";
			break;
		case 29:
			message = "Destination number connected";
			break;
		case 30:
			message = "Destination number ended the call";
			break;
		case 31:
			message = "Source number ended the call";
			break;
		case 32:
			message = "Source number has insufficient funds";
			break;
		case 33:
			message = "Destination number has insufficient funds";
			break;
		default:
			message = "Unknown";
		}
		return message;
	}
}
