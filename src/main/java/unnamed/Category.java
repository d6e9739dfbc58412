/*
 * Holds one category row as plain fields with a getter and setter each, and CategoryDao copies
 * every field to and from a column of the Categories table. Ints start at -1 and Strings at "". An
 * object that is never filled in therefore has non-null values, until a setter stores null, as
 * happens when a column read back from the database is NULL.
 */
package unnamed;

public final class Category {
    /**
     * CategoryDao.getAll keeps only rows where this is 2.
     */
    private int channelTypeId = -1;
    private String createDateTime = "";
    private String description = "";
    private int id = -1;
    private String name = "";
    /**
     * Sort key: CategoryDao.getAll orders rows by this column, ascending.
     */
    private int order = -1;
    private int parentId = -1;
    private int typeId = -1;
    private String iconPath = "";
    /**
     * Stored as text; CategoryDao.getLastUpdate takes the MAX of this column, which compares
     * values as strings.
     */
    private String lastUpdate = "";
    /**
     * CategoryDao.getAll keeps only rows where this is 1.
     */
    private int statusId = -1;

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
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

    public final String getIconPath() {
        return this.iconPath;
    }

    public final void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public final int getOrder() {
        return this.order;
    }

    public final void setOrder(int order) {
        this.order = order;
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

    public final String getCreateDateTime() {
        return this.createDateTime;
    }

    public final void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public final int getParentId() {
        return this.parentId;
    }

    public final void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public final String getLastUpdate() {
        return this.lastUpdate;
    }

    public final void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public final int getChannelTypeId() {
        return this.channelTypeId;
    }

    public final void setChannelTypeId(int channelTypeId) {
        this.channelTypeId = channelTypeId;
    }
}
