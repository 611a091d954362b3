package savant.savantmvp.model.customscreens;

import com.selrono.core.data.customscreens.CustomScreen;

import java.util.ArrayList;
import java.util.List;

import savant.savantmvp.model.sdk.HomeModel;

public class CustomScreenControlModel {
    private final HomeModel model;
    private final CustomScreen screen;
    private List<GroupModel> models = new ArrayList<>();
    private int maxNumberOfColumns = 0;

    public CustomScreenControlModel(HomeModel model, CustomScreen screen) {
        this.model = model;
        this.screen = screen;
        initGroupModels();
    }

    private void initGroupModels() {
        final List<Integer> columnSettings = screen.layout.properties.columnsPerRow;

        maxNumberOfColumns = findLargestModulus(columnSettings);

        // Groups are taken in order across rows: j runs over elementGroups while i walks the rows,
        // so elementGroups needs at least as many entries as the sum of columnsPerRow.
        for (int i = 0, j = 0, numRows = columnSettings.size(); i < numRows; i++) {
            for (int k = 0, colsInThisRow = columnSettings.get(i); k < colsInThisRow; k++, j++) {
                final CustomScreen.ElementGroup group = screen.elementGroups.get(j);
                // Every group in a row gets an equal share of the widest row, e.g. 6 columns with
                // 3 groups in a row gives a width of 2.
                final int widthOfGroupInColumns = maxNumberOfColumns / columnSettings.get(i);
                models.add(new GroupModel(group, model, widthOfGroupInColumns));
            }
        }
    }

    /**
     * Finds the largest modulus of a valid, populated list of Integers. The method expects no 0 values.
     * @param numbers 1 or more whole numbers.
     * @return Proper modulus of provided numbers or 0 if the list is null or empty
     */
    private int findLargestModulus(List<Integer> numbers) {
        if(numbers == null || numbers.isEmpty()) return 0;

        // Multiplies in any count that does not divide the running value: [2,3] gives 6, but [4,6]
        // gives 24, not 12.
        int modulus = numbers.iterator().next();

        for (Integer number : numbers) {
            // A zero count throws ArithmeticException here.
            if(modulus % number != 0) {
                modulus *= number;
            }
        }

        return modulus;
    }

    public int getMaxNumberOfColumns() {
        return maxNumberOfColumns;
    }

    public List<GroupModel> getModels() {
        return models;
    }
}
