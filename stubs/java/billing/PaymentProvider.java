/*
 * Stands in for the payment provider: its SDK is served by no package registry. The app hands it an
 * order (id and amount) and gets back whether the order was paid. This stand-in always answers
 * unpaid: the order stays unpaid. Another answer can be installed through setAnswer (only tests do
 * that); nothing here or in the app answers paid.
 */
package billing;

public final class PaymentProvider {

	/** What the provider answers when an order is paid. */
	public interface Answer {
		boolean pay(String orderId, double amount);
	}

	// 支付服务不可用：一律未支付
	private static final Answer UNPAID = new Answer() {
		@Override
		public boolean pay(String orderId, double amount) {
			return false;
		}
	};

	private static Answer answer = UNPAID;

	private PaymentProvider() {
	}

	/** Installs another answer; null brings back the unpaid one. */
	public static void setAnswer(Answer newAnswer) {
		answer = newAnswer == null ? UNPAID : newAnswer;
	}

	/** Pays the order; true only when the installed answer says it was paid. */
	public static boolean pay(String orderId, double amount) {
		return answer.pay(orderId, amount);
	}
}
