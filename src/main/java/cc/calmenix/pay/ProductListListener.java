/*
 * Result callbacks for ProductListTask: onSucceed or onFail, delivered from onPostExecute.
 */
package cc.calmenix.pay;

public interface ProductListListener
{
    abstract void onSucceed();
    abstract void onFail();
}
