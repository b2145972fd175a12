/* Stand-in backend (see BackendServer): the list of each area's endpoints. */
package stub.backend;

final class Routes {
    private Routes() {
    }

    static void registerAll() throws Exception {
        Store.load();
        AdRoutes.register();
        AiRoutes.register();
        SettingsRoutes.register();
        UserRoutes.register();
        NewsRoutes.register();
        ProfileRoutes.register();
        ChatRoomRoutes.register();
        TeamRoutes.register();
        ReviewRoutes.register();
    }
}
