// Stand-in for the class that the data-binding compiler generates inside each app (this build runs no
// data-binding compiler): DataBindingUtil loads androidx.databinding.DataBinderMapperImpl, and the generated
// one merges the app's own mapper, net.valdeza.turunjoukkoliikenne.DataBinderMapperImpl, which brings the
// library's mappers with it.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new net.valdeza.turunjoukkoliikenne.DataBinderMapperImpl());
    }
}
