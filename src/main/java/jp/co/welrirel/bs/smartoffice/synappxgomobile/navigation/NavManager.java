package jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavAction;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;

/**
 * Process-wide singleton holding the NavController, the root graph, the wizard step counters and
 * the excluded destinations.
 */
public class NavManager {
    private static NavManager manager = null;

    private NavController controller = null;
    private NavGraph rootGraph = null;
    /**
     * Keys are destination ids to skip; values are string resource ids for an optional message, 0
     * meaning none.
     */
    private Map<Integer, Integer> exclusions = new HashMap<>();

    /**
     * Defaults used when no wizard data is stored; they are mutable statics, so changing them
     * affects later inits.
     */
    private static int WIZARD_STEPS = 2;
    private static int WIZARD_STEP_COUNT = 0;
    private static int WIZARD_STEP_INCREMENT = 1;

    private int wizardSteps = WIZARD_STEPS;
    private int wizardStepCount = WIZARD_STEP_COUNT;
    private String wizardDestination;
    private String wizardStep;
    private String wizardAction;
    private String childDestination;

    private NavManager() {}

    public static NavManager getInstance() {
        if (manager == null) {
            manager = new NavManager();
        }

        return manager;
    }

    /**
     * Initializes NavController and sets the start destination for the default NavGraph.
     * @param navHostFragment
     * @param navGraphId
     */
    public void initNavGraph(NavHostFragment navHostFragment, int navGraphId) {
        initNavGraph(navHostFragment, navGraphId, null);
    }

    /**
     * Initializes NavController and sets the start destination for the default NavGraph. Pass in the
     * values of layouts to be hidden in the currently displayed NavGraph.
     * @param navHostFragment
     * @param navGraphId
     * @param exclusions
     */
    public void initNavGraph(NavHostFragment navHostFragment, int navGraphId, Map<Integer, Integer> exclusions) {
        Context context = navHostFragment.getContext();
        Context applicationContext = context.getApplicationContext();

        // The controller must come from the host fragment before any graph work, since every other
        // method dereferences it.
        controller = navHostFragment.getNavController();

        if (navGraphId != 0) {
            // Sets the starting graph to be the default graph.
            controller.setGraph(navGraphId);
        }

        // Get current start destination and move to that Destination in the graph.
        rootGraph = controller.getGraph();

        // Stored wizard data restores the step count and exclusions across launches; stored
        // exclusions replace any set earlier.
        NavWizardData data = getWizardData(applicationContext);

        if (data != null) {
            // Retrieve the last set wizard settings
            wizardSteps = data.getTotalSteps();
            wizardStepCount = data.getCurrentStep();
            this.exclusions = data.getExclusions();
        } else {
            // No stored wizard data, use the default wizard settings
            wizardSteps = WIZARD_STEPS;
            wizardStepCount = WIZARD_STEP_COUNT;
        }

        // Passing the exclusions argument here overrides the stored ones; a null argument leaves
        // the current map and does not persist.
        setExclusions(applicationContext, exclusions);

        // The argument and action key names must be loaded before any wizard lookup below uses
        // them.
        setResources(applicationContext);

        // Set persisted start destination if it has not been set.
        int startDestination = NavData.getStartDestinationId(applicationContext);
        if (startDestination == 0) {
            startDestination = rootGraph.getStartDestination();
        }

        // Rewrites start destinations up the chain of graphs so setGraph lands on the persisted
        // destination, even if it is nested.
        setStartDestinationRecursive(rootGraph, startDestination);

        // This will move to the start destination as defined in the graph. Do this only after
        // the graph start destination has been set.
        controller.setGraph(rootGraph);

        // If the restored destination has since been excluded, step forward at once rather than
        // show it.
        if (isInExclusionList(controller.getCurrentDestination().getId())) {
            navigateToNextView(applicationContext);
        }
    }

    private void setResources(Context context) {
        Resources resources = context.getResources();
        wizardDestination = resources.getString(R.string.wizard_destination);
        wizardStep = resources.getString(R.string.wizard_step);
        wizardAction = resources.getString(R.string.wizard_action);
        childDestination = resources.getString(R.string.child_destination);
    }

    /**
     * Recursively sets the new start destination in the top root and its parent nav graphs.
     * @param graph
     * @param id
     */
    private void setStartDestinationRecursive(NavGraph graph, int id) {
        // Found here: set it as start, then make this graph the start of its parent, and so on up
        // to the root. Otherwise search nested graphs depth first.
        if (graph.findNode(id) != null) {
            NavGraph inner = graph;
            while (inner != null) {
                inner.setStartDestination(id);

                // Sets the new start destination by destination id and graph id in the entire stack
                // of graphs
                id = inner.getId();
                inner = inner.getParent();
            }
        } else {
            for (NavDestination destination : graph) {
                if (destination instanceof NavGraph) {
                    setStartDestinationRecursive((NavGraph) destination, id);
                }
            }
        }
    }

    public void navigateToView(int viewId) {
        if (controller != null) {
            controller.navigate(viewId);
        }
    }

    public void navigateToView(int viewId, Bundle args) {
        if (controller != null){
            controller.navigate(viewId, args);
        }
    }

    public void navigateToView(Class<?> fragment) {
        if (fragment != null) {
            // Only actions from the current destination are searched, so the target must be
            // reachable by a direct action from it.
            NavDestination current = controller.getCurrentDestination();
            NavGraph graph = current.getParent();

            int destination = findDestinationByName(graph, fragment.getName());
            int action = findActionForDestination(current, destination);
            // A result of 0 means no matching action, and nothing happens.
            if (action != 0) {
                controller.navigate(action);
            }
        }
    }

    private int findDestinationByName(NavGraph graph, String name) {
        int res = 0;

        if (name != null) {
            for (NavDestination destination : graph) {
                if (destination instanceof NavGraph) {
                    continue;
                }

                // Every non-graph node is assumed to be a fragment destination; any other
                // destination type would fail this cast.
                FragmentNavigator.Destination dest = (FragmentNavigator.Destination) destination;
                if (dest.getClassName().equals(name)) {
                    res = destination.getId();
                    break;
                }
            }
        }

        return res;
    }

    private int findActionForDestination(NavDestination source, int destination) {
        int action = 0;

        try {
            // Reads the navigation library's private action table by reflection; if the field is
            // renamed this logs and returns 0.
            Field actionsField = NavDestination.class.getDeclaredField("mActions");
            actionsField.setAccessible(true);
            SparseArrayCompat<NavAction> actions = (SparseArrayCompat<NavAction>) actionsField.get(source);

            if (actions == null || actions.isEmpty()) {
                return 0;
            }

            for (int i = 0; i < actions.size(); i++) {
                int key = actions.keyAt(i);
                NavAction nav = actions.get(key);
                if (nav.getDestinationId() == destination) {
                    return key;
                }
            }

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return action;
    }
    /**
     * Moves to the next destination in the graph, or does nothing if a destination
     * id is not determined.
     */
    public void navigateToNextView(Fragment fragment) {
        navigateToNextView(fragment.getContext().getApplicationContext());
    }

    public void navigateToNextView(Context context) {
        // Does nothing if no forward destination can be found.
        int nextId;

        NavDestination current = controller.getCurrentDestination();
        NavGraph currentGraph = current.getParent();
        nextId = findNextDestination(currentGraph, current);
        if (nextId != 0) {
            // Destinations without a wizard step argument count as steps, because isWizardStep
            // defaults to true.
            if (isWizardStep(nextId)) {
                wizardStepCount += WIZARD_STEP_INCREMENT;
            }

            // Total steps are recounted from the graph on every move, so later exclusions change
            // the total.
            updateWizardSteps(context);

            navigateAndSaveDestination(context, nextId);
        }
    }

    private void updateWizardSteps(Context context) {
        // Counts only visible nodes in the current graph that are marked as wizard destinations
        // and steps. Example: three marked steps with one excluded gives 2.
        int wizardSteps = 0;

        NavDestination currentDestination = controller.getCurrentDestination();
        NavGraph currentGraph = currentDestination.getParent();

        for (NavDestination graph : currentGraph) {
            if (graph instanceof NavGraph) {
                continue;
            }

            int id = graph.getId();
            if(isWizardDestination(id)) {
                if (isWizardStep(id)){
                    if (!isInExclusionList(id)) {
                        wizardSteps++;
                    }
                }
            }
        }

        this.wizardSteps = wizardSteps;
        setWizardData(context);
    }

    public NavWizardData getWizardData(Context context) {
        return NavData.getWizardData(context);
    }

    private void setWizardData(Context context) {
        NavWizardData data = new NavWizardData(wizardSteps, wizardStepCount, exclusions);
        NavData.setWizardData(context, data);
    }

    private boolean isWizardDestination(int id) {
        NavDestination current = controller.getCurrentDestination();
        NavGraph graph = current.getParent();
        NavDestination destination = graph.findNode(id);
        if (destination != null) {
            NavArgument argument = destination.getArguments().get(wizardDestination);
            if (argument != null) {
                // The argument's default value must be a Boolean; any other type throws
                // ClassCastException here.
                return (boolean) argument.getDefaultValue();
            }
        }

        return false;
    }

    /**
     * An id not found in the current graph gives false; a found node lacking the argument gives
     * true.
     */
    private boolean isWizardStep(int id) {
        boolean wizardStep = false;

        NavDestination current = controller.getCurrentDestination();
        NavGraph graph = current.getParent();
        NavDestination destination = graph.findNode(id);
        if (destination != null) {
            NavArgument argument = destination.getArguments().get(this.wizardStep);
            if (argument != null) {
                wizardStep = (boolean) argument.getDefaultValue();
            } else {
                wizardStep = true;
            }
        }

        return wizardStep;
    }

    /**
     * Recursively traverses the NavGraph tree to find a matching destination id in a NavAction with
     * provided Bundle arguments containing a boolean value for the wizard key.
     * @param graph
     * @param current
     * @return destination id
     */
    private int findNextDestination(NavGraph graph, NavDestination current) {
        int nextId;
        NavDestination next = current;

        // Keeps moving past excluded destinations; an id that cannot be resolved from the root
        // graph ends the search with 0.
        do {
            // Move forward to next destination regardless of visibility
            nextId = getNextDestination(graph, next);

            // Ensure the node and parent nodes are visible
            next = getDestinationById(rootGraph, nextId);
            if (next == null) {
                return 0;
            }
        } while (isInExclusionList(next.getId()));

        // Returns zero if not available.
        return next.getId();
    }

    private int getNextDestination(NavGraph graph, NavDestination current) {
        int nextId = 0;

        try {
            Field actionsField = NavDestination.class.getDeclaredField("mActions");
            actionsField.setAccessible(true);
            SparseArrayCompat<NavAction> actions = (SparseArrayCompat<NavAction>) actionsField.get(current);

            if (actions == null || actions.isEmpty()) {
                return 0;
            }

            // A single action is followed whatever its arguments; with several, the first one
            // whose wizard action flag is true wins.
            if (actions.size() == 1) {
                NavAction first = actions.get(actions.keyAt(0));
                return first.getDestinationId();
            }

            for (int i = 0; i < actions.size(); i++) {
                int key = actions.keyAt(i);
                NavAction action = actions.get(key);
                Bundle args = action.getDefaultArguments();
                if (args != null) {
                    // Determines the "next" destination for steps or back for non-steps
                    boolean wizardAction = args.getBoolean(this.wizardAction, false);
                    if (wizardAction) {
                        nextId = action.getDestinationId();
                        break;
                    }
                }
            }

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return nextId;
    }

    /**
     * Depth-first search from the root; a nested graph's own id resolves to its start destination,
     * recursively.
     */
    private NavDestination getDestinationById(NavGraph graph, int id) {
        NavDestination destination = null;

        for (NavDestination current : graph) {
            int currentId = current.getId();
            if (current instanceof NavGraph) {
                // Reassigning id affects the siblings checked after this graph as well.
                if (currentId == id) {
                    // Enter the nested graph at its start destination
                    id = ((NavGraph)current).getStartDestination();
                }

                // Recursively look for the next destination in a parent node
                destination = getDestinationById((NavGraph) current, id);
            } else {
                if (currentId == id) {
                    destination = current;
                }
            }

            if (destination != null) {
                break;
            }
        }

        return destination;
    }

    private boolean isInExclusionList(int destinationId) {
        boolean exclude = false;
        if (exclusions != null) {
            for (int key : exclusions.keySet()) {
                if (key == destinationId) {
                    exclude = true;
                    break;
                }
            }
        }

        return exclude;
    }

    /**
     * Variant that also shows the destination's excluded message as a toast when a message
     * resource is set.
     */
    private boolean isInExclusionList(Context context, int destinationId) {
        boolean exclude = false;
        if (exclusions != null) {
            for (int key : exclusions.keySet()) {
                if (key == destinationId) {
                    exclude = true;
                    int value = exclusions.get(key);
                    if (value != 0) {
                        String text = context.getResources().getString(value);
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }

        return exclude;
    }

    /**
     * Add views to be hidden/shown on flow completion
     * @param context
     * @param exclusions
     */
    public void setExclusions(Context context, Map<Integer, Integer> exclusions) {
        // A null map is ignored and the current exclusions are kept. A non-null one replaces the
        // map by reference, so later changes to the caller's map show up here.
        if (exclusions != null) {
            this.exclusions.clear();
            this.exclusions = exclusions;
            setWizardData(context.getApplicationContext());
        }
    }

    /**
     * Add views to be hidden/shown on flow completion at a later time
     * @param context
     * @param exclusions
     */
    public void addExclusions(Context context, Map<Integer, Integer> exclusions) {
        // Later entries overwrite earlier ones with the same destination id. Requires a non-null
        // map.
        for (Map.Entry<Integer, Integer> entry : exclusions.entrySet()) {
            Integer key = entry.getKey();
            Integer value = entry.getValue();
            this.exclusions.put(key, value);
        }
        setWizardData(context.getApplicationContext());
    }

    /**
     * Sets the new destination and stores the information in local storage
     * @param context
     * @param id
     */
    private void navigateAndSaveDestination(Context context, int id) {
        // Navigate first, then persist the destination so that the next launch resumes here.
        controller.navigate(id);

        setStartDestinationRecursive(rootGraph, id);
        NavData.setStartDestinationId(context, id);

        setWizardData(context);
    }

    public boolean isWizardNode(Fragment fragment) {
        boolean wizardNode = false;

        Bundle args = fragment.getArguments();
        if (args != null) {
            wizardNode = args.getBoolean(wizardDestination, false);
        }

        return wizardNode;
    }

    /**
     * Back is possible away from the graph's start, or at its start when the graph was entered
     * through an action flagged as a child destination.
     */
    public boolean canGoBack() {
        boolean canGoBack = false;

        NavDestination current = controller.getCurrentDestination();
        NavGraph currentGraph = current.getParent();
        int currentId = current.getId();
        int startDestination = currentGraph.getStartDestination();
        if (currentId != startDestination || isChildDestination(currentGraph, currentId)) {
            canGoBack = true;
        }

        return canGoBack;
    }

    /**
     * Checks to see if at least one of the current node's parent node destinations
     * is a child of the parent node destination.
     * @param currentGraph
     * @param currentId
     */
    private boolean isChildDestination(NavGraph currentGraph, int currentId) {
        boolean isChild = false;

        int graphId = currentGraph.getId();

        // Check to see if any of the destinations in the parent graph
        // were initiated from a child destination.
        NavGraph outterGraph = currentGraph.getParent();
        if (outterGraph != null) {
            // Only plain destinations of the enclosing graph are checked for actions into this
            // graph.
            for (NavDestination parentNode : outterGraph) {
                if (parentNode instanceof NavGraph) {
                    continue;
                }

                // Get all actions leading the entry destinations of the child node.
                // Check the default arguments to see if this action was set from a child.
                isChild = isChildDestination(parentNode, graphId);
                if (isChild) {
                    break;
                }
            }
        }

        return isChild;
    }

    private boolean isChildDestination(NavDestination current, int next) {
        boolean isChild = false;

        try {
            Field actionsField = NavDestination.class.getDeclaredField("mActions");
            actionsField.setAccessible(true);
            SparseArrayCompat<NavAction> actions = (SparseArrayCompat<NavAction>) actionsField.get(current);

            if (actions == null || actions.isEmpty()) {
                return false;
            }

            for (int i = 0; i < actions.size(); i++) {
                int key = actions.keyAt(i);
                NavAction action = actions.get(key);
                if (action.getDestinationId() == next) {
                    Bundle args = action.getDefaultArguments();
                    if (args != null) {
                        isChild = args.getBoolean(childDestination, false);
                        if (isChild) {
                            break;
                        }
                    }
                }
            }

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return isChild;
    }

    /**
     * Sets the specified destination to be the new start
     * destination in ALL the nav graphs.
     * @param fragment
     */
    public void setAsStartDestination(Fragment fragment) {
        String fragmentName = fragment.getClass().getName();

        NavDestination currentDestination = controller.getCurrentDestination();
        NavGraph currentGraph = currentDestination.getParent();
        // Search the current graph, then its direct parent; if neither has it, 0 is stored and the
        // graph's own start is used on the next init.
        int startDestination = findDestinationByName(currentGraph, fragmentName);

        // Try the parent if the required destination was not found in the
        // current graph
        if (startDestination == 0) {
            NavGraph parentGraph = currentGraph.getParent();
            if (parentGraph != null) {
                startDestination = findDestinationByName(parentGraph, fragmentName);
            }
        }

        setStartDestinationRecursive(rootGraph, startDestination);

        NavData.setStartDestinationId(fragment.getContext().getApplicationContext(), startDestination);
    }
}
