// Stand-in for the support-library PreferenceFragment under the name the app imports:
// hands everything on to com.github.machinarius.preferencefragment.PreferenceFragment.
package android.support.v4.preference;

public abstract class PreferenceFragment
        extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
