/*
 * Stops the VPN through a caller-supplied Connector, but only when its state is CONNECTED; in
 * every other state executeUseCase does nothing.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnState;

public class DisconnectVpn extends UseCase<DisconnectVpn.RequestValues, DisconnectVpn.ResponseValue> {
    public static final class RequestValues implements UseCase.RequestValues {
        private final Connector mConnector;

        /**
         * The Connector is taken from the caller instead of being looked up, so the request
         * decides which instance is stopped.
         */
        public RequestValues(Connector connector) {
            mConnector = connector;
        }

        Connector getConnector() {
            return mConnector;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
    }

    @Override
    public void executeUseCase(RequestValues requestValues) {
        Connector connector = requestValues.getConnector();
        if (connector.vpnState() == VpnState.CONNECTED)
            connector.vpnStop();
    }

}
