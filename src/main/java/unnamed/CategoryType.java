/*
 * Holds one category type row for CategoryTypeDao, which writes each field to a column of the
 * CategoryType table. typeId serves as the row key there; ints start at -1 and Strings at "".
 */
package unnamed;

public final class CategoryType {
    private String description = "";
    private int statusId = -1;
    private int typeId = -1;
    /**
     * CategoryTypeDao.getLastUpdate returns the largest of these values across the table, compared
     * as strings.
     */
    private String lastUpdate = "";
    private String name = "";

    public final String getLastUpdate() {
        return this.lastUpdate;
    }

    public final void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public final int getStatusId() {
        return this.statusId;
    }

    public final void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public final int getTypeId() {
        return this.typeId;
    }

    public final void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }
}
