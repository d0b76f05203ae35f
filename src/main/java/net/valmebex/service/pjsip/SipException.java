/*
 * Checked exception PJSIPManager throws when a wrapper call reports failure.
 */
package net.valmebex.service.pjsip;

@SuppressWarnings("unused")
public final class SipException extends Exception
{
  public SipException()
    {
    }

  public SipException(String message)
    {
      super(message);
    }
}
