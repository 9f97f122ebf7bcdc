/*
 * Stand-in for the payment providers behind ActPay (Alipay and UnionPay, whose SDKs no registry
 * serves and whose services cannot be reached here). It is a billing stand-in: every payment
 * answers UNPAID, unless a test's own call to setPaid(true) says the payer has paid.
 */
package com.payment.provider;

public final class PaymentProvider {

	public static final int PAID = 0;
	public static final int UNPAID = 1;

	private static boolean paid;

	private PaymentProvider() {
	}

	/** Only a test's own call may set this; nothing in the app does. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Hands the payment the app server issued (an Alipay order string or a UnionPay tn) to the
	 * provider. Without one there is nothing to pay, so the answer is UNPAID.
	 */
	public static int pay(String payInfo) {
		if (payInfo == null || payInfo.trim().length() == 0) {
			return UNPAID;
		}
		return paid ? PAID : UNPAID;
	}
}
