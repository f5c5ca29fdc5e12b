/*
 * Accepts an object only if it is an AdItem whose isValid returns true.
 */
package jp.co.a.adview;

final class AdItemFilter
    implements AdFilter
{

    AdItemFilter()
    {
    }

    @Override
    public final boolean accept(Object obj)
    {
        return ((AdItem)obj).isValid();
    }
}
