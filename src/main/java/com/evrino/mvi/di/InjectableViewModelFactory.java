package com.evrino.mvi.di;

import com.evrino.mvi.BaseMviViewModel;
import com.evrino.mvi.MviArgs;
import com.evrino.mvi.MviState;

/**
 * Builds one kind of view model from its initial state and the screen's arguments. Each view
 * model class has one bound in the Dagger map that {@link MviViewModelFactory} receives, so the
 * factory can hand it its injected dependencies.
 *
 * Declared in Java so that implementations may take the arguments as nullable or not: factories of
 * screens that always have arguments declare them non-null.
 *
 * @param <VM> the view model type
 * @param <S> its state type
 * @param <A> its arguments type; null when the screen has none
 */
public interface InjectableViewModelFactory<VM extends BaseMviViewModel<?, ?>, S extends MviState, A extends MviArgs> {
    VM create(S initialState, A arguments);
}
