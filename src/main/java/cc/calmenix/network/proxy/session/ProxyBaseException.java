/*
 * Checked exception with an optional message, separate from the ProxyException hierarchy.
 */
package cc.calmenix.network.proxy.session;

public class ProxyBaseException extends Exception
{
    public ProxyBaseException()
    {
        super();
    }

    public ProxyBaseException(String message)
    {
        super(message);
    }
}
