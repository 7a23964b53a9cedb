/*
 * Refresh callback that hides the grid's app-name display whenever a refresh is reported.
 */
package cc.calmenix.custom_control;

final class GridRefreshListener implements RefreshListener {
    
    private BorderedGridView gridView;
    
    GridRefreshListener(BorderedGridView view) {
        gridView = view;
    }
    
    @Override
    public final void onRefresh() {
        gridView.hideAppName();
    }
    
}
