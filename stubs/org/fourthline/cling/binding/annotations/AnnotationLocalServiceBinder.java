// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fourthline.cling.binding.LocalServiceBinder;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.binding.LocalServiceBindingException;
import org.jupnp.binding.annotations.AnnotationActionBinder;
import org.jupnp.binding.annotations.AnnotationStateVariableBinder;
import org.jupnp.model.ValidationException;
import org.jupnp.model.action.ActionExecutor;
import org.jupnp.model.action.QueryStateVariableExecutor;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.ActionArgument;
import org.jupnp.model.meta.QueryStateVariableAction;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.state.FieldStateVariableAccessor;
import org.jupnp.model.state.StateVariableAccessor;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.util.Reflections;

/**
 * Reads the Cling annotations of a service class and builds the jUPnP LocalService for it. jUPnP's
 * own binders make the state variables and actions, and jUPnP's MethodActionExecutor later runs the
 * annotated methods. Cling's unsigned integers reach them through jUPnP's string-convertible types.
 */
public class AnnotationLocalServiceBinder implements LocalServiceBinder {

    @Override
    public LocalService read(Class<?> clazz) throws LocalServiceBindingException {
        UpnpService service = clazz.getAnnotation(UpnpService.class);
        if (service == null) {
            throw new LocalServiceBindingException("Given class is not an @UpnpService: " + clazz);
        }
        Set<Class> convertible = new HashSet<>(Arrays.asList(service.stringConvertibleTypes()));
        convertible.add(UnsignedIntegerFourBytes.class);
        convertible.add(UnsignedIntegerTwoBytes.class);

        Map<StateVariable, StateVariableAccessor> stateVariables = readStateVariables(clazz, convertible);
        Map<Action, ActionExecutor> actions = readActions(clazz, stateVariables, convertible);
        if (service.supportsQueryStateVariables()) {
            actions.put(new QueryStateVariableAction(), new QueryStateVariableExecutor());
        }
        try {
            // Always builds a UDA type and id. Cling's binder takes the namespace from the
            // annotations, which have none here, and uses UDA types only for the UPnP forum's
            // namespace.
            return new LocalService(
                    new UDAServiceType(service.serviceType().value(), service.serviceType().version()),
                    new UDAServiceId(service.serviceId().value()),
                    actions, stateVariables, convertible, service.supportsQueryStateVariables());
        } catch (ValidationException e) {
            throw new LocalServiceBindingException("Validation of " + clazz + " failed: " + e.getErrors(), e);
        }
    }

    protected Map<StateVariable, StateVariableAccessor> readStateVariables(Class<?> clazz, Set<Class> convertible) {
        Map<StateVariable, StateVariableAccessor> map = new LinkedHashMap<>();
        UpnpStateVariables declared = clazz.getAnnotation(UpnpStateVariables.class);
        if (declared != null) {
            for (UpnpStateVariable v : declared.value()) {
                map.put(new StateVariableBinder(v, null, convertible).create(), null);
            }
        }
        // Only annotated fields become state variables, while Cling's binder also reads getter
        // methods annotated with @UpnpStateVariable.
        for (Field field : Reflections.getFields(clazz, UpnpStateVariable.class)) {
            StateVariableAccessor accessor = new FieldStateVariableAccessor(field);
            map.put(new StateVariableBinder(field.getAnnotation(UpnpStateVariable.class), accessor, convertible).create(),
                    accessor);
        }
        return map;
    }

    /** A subclass re-declaring an action (same name) replaces the one it inherits. */
    protected Map<Action, ActionExecutor> readActions(Class<?> clazz, Map<StateVariable, StateVariableAccessor> stateVariables,
                                                      Set<Class> convertible) {
        Map<Action, ActionExecutor> map = new HashMap<>();
        Set<String> names = new HashSet<>();
        for (Method method : Reflections.getMethods(clazz, UpnpAction.class)) {
            // Cling's binder keeps no set of names. After appending each action, it removes the
            // action again if its isActionExcluded hook says so, and no such hook exists here.
            if (names.add(actionName(method))) {
                new ActionBinder(method, stateVariables, convertible).appendAction(map);
            }
        }
        return map;
    }

    static String actionName(Method method) {
        String name = method.getAnnotation(UpnpAction.class).name();
        return name.isEmpty() ? Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1) : name;
    }

    /** A jUPnP annotation with the values of the Cling annotation of the same name (defaults where it has none). */
    static <A extends Annotation> A asJupnp(Class<A> type, Annotation cling) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            try {
                return cling.annotationType().getMethod(m.getName()).invoke(cling);
            } catch (NoSuchMethodException e) {
                return m.getDefaultValue();
            }
        }));
    }

    static class StateVariableBinder extends AnnotationStateVariableBinder {

        StateVariableBinder(UpnpStateVariable v, StateVariableAccessor accessor, Set<Class> convertible) {
            super(asJupnp(org.jupnp.binding.annotations.UpnpStateVariable.class, v), v.name(), accessor, convertible);
        }

        StateVariable create() {
            return createStateVariable();
        }
    }

    static class ActionBinder extends AnnotationActionBinder {

        ActionBinder(Method method, Map<StateVariable, StateVariableAccessor> stateVariables, Set<Class> convertible) {
            super(method, stateVariables, convertible);
            annotation = asJupnp(org.jupnp.binding.annotations.UpnpAction.class, method.getAnnotation(UpnpAction.class));
        }

        @Override
        protected List<ActionArgument> createInputArguments() {
            List<ActionArgument> list = new ArrayList<>();
            Annotation[][] params = method.getParameterAnnotations();
            for (int i = 0; i < params.length; i++) {
                for (Annotation a : params[i]) {
                    if (a instanceof UpnpInputArgument) {
                        UpnpInputArgument in = (UpnpInputArgument) a;
                        StateVariable sv = related(in.stateVariable(), in.name());
                        validateType(sv, method.getParameterTypes()[i]);
                        list.add(new ActionArgument(in.name(), sv.getName(), ActionArgument.Direction.IN));
                    }
                }
            }
            // A parameter without @UpnpInputArgument is skipped silently, while Cling's binder
            // throws unless the last parameter is a RemoteClientInfo.
            return list;
        }

        @Override
        protected Map<ActionArgument<org.jupnp.model.meta.LocalService>, StateVariableAccessor> createOutputArguments() {
            Map<ActionArgument<org.jupnp.model.meta.LocalService>, StateVariableAccessor> map = new LinkedHashMap<>();
            UpnpOutputArgument[] outs = method.getAnnotation(UpnpAction.class).out();
            for (UpnpOutputArgument out : outs) {
                StateVariable sv = related(out.stateVariable(), out.name());
                map.put(new ActionArgument(out.name(), sv.getName(), ActionArgument.Direction.OUT, outs.length == 1),
                        findOutputArgumentAccessor(sv, out.getterName(), outs.length > 1));
            }
            return map;
        }

        private StateVariable related(String declared, String argumentName) {
            StateVariable sv = findRelatedStateVariable(declared, argumentName, method.getName());
            if (sv == null) {
                throw new LocalServiceBindingException("No state variable for argument " + argumentName + " of " + method);
            }
            return sv;
        }

        /** Checks Cling's unsigned integers as jUPnP's, which the state variable's datatype handles. */
        @Override
        protected void validateType(StateVariable stateVariable, Class type) {
            super.validateType(stateVariable,
                    type == UnsignedIntegerFourBytes.class ? org.jupnp.model.types.UnsignedIntegerFourBytes.class
                            : type == UnsignedIntegerTwoBytes.class ? org.jupnp.model.types.UnsignedIntegerTwoBytes.class
                            : type);
        }
    }
}
