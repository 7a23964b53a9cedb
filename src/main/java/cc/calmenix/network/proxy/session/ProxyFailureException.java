/*
 * ProxyBaseException subtype; it is not a ProxyException, so catches for ProxyException miss it.
 */
package cc.calmenix.network.proxy.session;

public final class ProxyFailureException extends ProxyBaseException
{
    public ProxyFailureException()
    {
        super();
    }

    public ProxyFailureException(String message)
    {
        super(message);
    }
}
