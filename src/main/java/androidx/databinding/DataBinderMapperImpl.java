package androidx.databinding;

/**
 * The mapper {@link DataBindingUtil} creates by name on first use. It merges the app's own mapper,
 * so DataBindingUtil.inflate / bind / setContentView can build the app's bindings.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.mellavel.toothbrush_O1.DataBinderMapperImpl());
    }
}
