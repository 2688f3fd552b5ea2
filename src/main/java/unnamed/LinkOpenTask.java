/*
 * Builds a PendingLinkState and hands it to session.handleNewRequest, unless construction failed
 * or handleErrors returned true.
 */
package unnamed;

class LinkOpenTask implements Runnable {

    final AppInitializer session;

    LinkOpenTask(AppInitializer session) {
        this.session = session;
    }

    @Override
    public void run() {
        LinkState state = new PendingLinkState(session.context);
        if (!state.constructFailed && !state.handleErrors(session.context)) {
            session.handleNewRequest(state);
        }
    }
}
