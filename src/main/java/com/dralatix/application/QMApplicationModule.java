package com.dralatix.application;

import com.dralatix.conference.messaging.service.MessagingNetworkHelperImpl;
import com.dralatix.core.networking.JSONRPCNetworkManager;
import com.dralatix.core.networking.NetworkManagerInterface;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The application's dagger graph: one network manager for every class that injects one. Dagger's
 * annotation processor writes the module's adapter at build time.
 */
@Module(injects = MessagingNetworkHelperImpl.class)
public class QMApplicationModule {

	@Provides
	@Singleton
	NetworkManagerInterface provideNetworkManager() {
		return new JSONRPCNetworkManager();
	}
}
