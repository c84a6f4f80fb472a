/*
 * Holds weighted drawing state as public fields with no logic. Only weights is fixed at
 * construction; the rest stays null or zero until the user fills it.
 */
package com.ixtenix.util;

/**
 * Weights of the choices and the queues drawn from; the user builds the queues on first use.
 * Favoured indices, when set, are drawn favoredStreak times in a row from their own queue before
 * one regular draw.
 */
public final class WeightedPicker {
    public final int[] weights;
    public int[] favoredIndices;
    public int[] favoredWeights;
    public int favoredStreak;
    public int favoredRemaining;
    public RandomQueue<Integer> regularQueue;
    public RandomQueue<Integer> favoredQueue;

    public WeightedPicker(int[] weights) {
        this.weights = weights;
    }
}
