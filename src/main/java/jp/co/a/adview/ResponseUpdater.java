/*
 * A Runnable that records on its session whether the response succeeded, as SUCCESS or FAILURE,
 * and then applies that response to the session.
 */
package jp.co.a.adview;

final class ResponseUpdater
    implements Runnable
{

    private final AdResponse response;
    final AdSession session;

    ResponseUpdater(AdSession session, AdResponse response)
    {
        this.session = session;
        this.response = response;
    }

    @Override
    public final void run()
    {
        AdSession.setResponseState(session, response.isSuccess() ? ResponseState.SUCCESS : ResponseState.FAILURE);
        AdSession.applyResponse(session, response);
    }
}
