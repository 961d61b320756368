/*
 * On each get call, reads a k1.a_2 from the stored provider and passes it to provideConfig.
 * provideConfig builds ConfigModule.config, hands it to c1.d_2.d and casts the result.
 */
package app.transport;

import E3.a_2;

import c1.b_2;

public final class ConfigFactory implements b_2 {

    private final a_2 configProvider;

    public ConfigFactory(a_2 configProvider) {
        this.configProvider = configProvider;
    }


    public static h1.f_2 provideConfig(k1.a_2 clock) {
        return (h1.f_2) c1.d_2.d(ConfigModule.config(clock));
    }

    public static ConfigFactory create(a_2 configProvider) {
        return new ConfigFactory(configProvider);
    }

    @Override
    public h1.f_2 get() {
        return provideConfig((k1.a_2) this.configProvider.get());
    }
}
