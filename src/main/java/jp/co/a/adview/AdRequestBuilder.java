/*
 * Holds the request values items, count, offset, limit and timestamp. Each static setter writes
 * one field and returns the same builder, so calls can be nested. Nothing is validated, and unset
 * fields keep Java defaults: 0 for the numbers and null for items.
 */
package jp.co.a.adview;

import java.util.List;

final class AdRequestBuilder
{

    List items;
    int count;
    int offset;
    int limit;
    long timestamp;

    AdRequestBuilder()
    {
    }

    static AdRequestBuilder setCount(AdRequestBuilder builder, int count)
    {
        builder.count = count;
        return builder;
    }

    static AdRequestBuilder setTimestamp(AdRequestBuilder builder, long timestamp)
    {
        builder.timestamp = timestamp;
        return builder;
    }

    static AdRequestBuilder setItems(AdRequestBuilder builder, List items)
    {
        builder.items = items;
        return builder;
    }

    static AdRequestBuilder setOffset(AdRequestBuilder builder, int offset)
    {
        builder.offset = offset;
        return builder;
    }

    static AdRequestBuilder setLimit(AdRequestBuilder builder, int limit)
    {
        builder.limit = limit;
        return builder;
    }

}
