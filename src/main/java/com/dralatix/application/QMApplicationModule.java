package com.dralatix.application;

import com.dralatix.core.networking.JSONRPCNetworkManager;
import com.dralatix.core.networking.NetworkManagerInterface;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * The application's dagger graph: one network manager for every class that injects one. The
 * classes it injects (MessagingNetworkHelperImpl) are named in its adapter below.
 */
@Module(library = true)
public class QMApplicationModule {

	private static final String NETWORK_MANAGER_KEY = NetworkManagerInterface.class.getName();

	@Provides
	@Singleton
	NetworkManagerInterface provideNetworkManager() {
		return new JSONRPCNetworkManager();
	}

	/**
	 * What dagger's annotation processor would generate for this module, which dagger 1 loads by
	 * the name QMApplicationModule$$ModuleAdapter. The build runs no annotation processor, and
	 * dagger 1 has no reflective stand-in for modules (only for @Inject classes), so it is written
	 * here.
	 */
	public static final class $ModuleAdapter extends ModuleAdapter<QMApplicationModule> {

		public $ModuleAdapter() {
			super(QMApplicationModule.class,
					new String[] { "members/com.dralatix.conference.messaging.service.MessagingNetworkHelperImpl" },
					new Class<?>[0], false, new Class<?>[0], true, true);
		}

		@Override
		public void getBindings(BindingsGroup bindings, final QMApplicationModule module) {
			ProvidesBinding<NetworkManagerInterface> networkManager = new ProvidesBinding<NetworkManagerInterface>(
					NETWORK_MANAGER_KEY, true, QMApplicationModule.class.getName(), "provideNetworkManager") {
				@Override
				public NetworkManagerInterface get() {
					return module.provideNetworkManager();
				}
			};
			networkManager.setLibrary(true);
			bindings.contributeProvidesBinding(NETWORK_MANAGER_KEY, networkManager);
		}

		@Override
		protected QMApplicationModule newModule() {
			return new QMApplicationModule();
		}
	}
}
