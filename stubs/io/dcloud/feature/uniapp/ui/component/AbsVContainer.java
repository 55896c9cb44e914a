// Stand-in for the uni-app SDK's AbsVContainer: a component's parent, as its constructor takes it.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
