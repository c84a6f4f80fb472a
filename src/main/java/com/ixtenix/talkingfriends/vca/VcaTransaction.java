/*
 * Holds one immutable ledger line as built by the wallet and printed for logs.
 */
package com.ixtenix.talkingfriends.vca;

/**
 * One change of the gold coin balance: what it was for (gcId, an add-on or product id), its type
 * ("gc" bought coins, "reward", "addon"), the signed amount and the balance after it.
 */
public class VcaTransaction {

    public final String gcId;
    public final String type;
    public final int amount;
    /**
     * Boxed, so it may be null; toString then prints "null" for it.
     */
    public final Integer balance;

    public VcaTransaction(final String gcId, final String type, final int amount, final Integer balance) {
        this.gcId = gcId;
        this.type = type;
        this.amount = amount;
        this.balance = balance;
    }

    @Override
    public String toString() {
        return "VcaTransaction [gcId=" + gcId + ", type=" + type + ", amount=" + amount + ", balance=" + balance + "]";
    }
}
