// Stand-in for the Destaxa SDK, its TEF host and its pinpad (no network, no device): see README.
package br.com.destaxa.destaxasdk;

public class DestaxaSDKDynamicField {
}
