package cc.calmenix.ui.firewall;

/**
 * Switch map of the order types: INDEX[orderType - 1] is the case MainContentView switches on.
 */
final class OrderSwitchMap {
	static final int[] INDEX = {1, 2, 3, 4};

	private OrderSwitchMap() {
	}
}
