/* Stand-in backend (see BackendServer): the list of each area's endpoints. */
package stub.backend;

final class Routes {
    private Routes() {
    }

    static void registerAll() throws Exception {
        Store.load();
        AdRoutes.register();
        ReviewRoutes.register();
    }
}
