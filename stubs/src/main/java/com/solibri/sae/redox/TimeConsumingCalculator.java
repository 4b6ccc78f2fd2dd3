// Stand-in for the host application's API: marks a calculator as slow to compute (no members).
package com.solibri.sae.redox;

public interface TimeConsumingCalculator {
}
