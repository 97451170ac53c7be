/**
 * Base type with only a no-argument constructor and no state.
 */
public class BaseEntity
{
    public BaseEntity() {}
}
