// Stand-in of the AuthMe API (only what the plugin calls): the API exists while the AuthMe plugin is enabled.
package fr.xephi.authme.api.v3;

import org.bukkit.Bukkit;

public class AuthMeApi {
    private static final AuthMeApi INSTANCE = new AuthMeApi();

    private AuthMeApi() {}

    public static AuthMeApi getInstance() {
        return Bukkit.getPluginManager().isPluginEnabled("AuthMe") ? INSTANCE : null;
    }
}
