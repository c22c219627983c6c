/*
 * Validates the components of composite sequences by passing each one to every injected validator
 * that supports its class. Because composite validators are also in that list, a component that is
 * itself composite is validated recursively in the same way.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.CompositeSequence;
import com.lorlevik.cslm.datagenerator.sequence.Sequence;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public abstract class AbstractCompositeSequenceValidator<T extends CompositeSequence> extends AbstractSequenceValidator<T>{
	
    /**
     * Spring fills this list with every SequenceValidator bean. A component may match several of
     * them, for instance one that supports Sequence itself as well as its own type's validator,
     * and each match runs.
     */
    @Autowired
    private List<SequenceValidator<?>> validators = new ArrayList<>();
    
    protected void validateComponents(T seq, Errors errors) { 
    	// first validate the components property
        List<Sequence> components = seq.getComponents();
        if(components != null && !components.isEmpty()) {
            
            // validate each component individually
            for (int i=0; i < components.size(); i++) {                
                Sequence component = components.get(i);
                
                for(Validator validator : validators ){
                    
                    if(validator.supports(component.getClass())){
                        // The nested path prefixes field errors with the index, for example
                        // components[1].name. Popping it after each call keeps later errors at the
                        // right level.
                        errors.pushNestedPath("components["+i+"]");
                        validator.validate(component, errors);
                        errors.popNestedPath();
                    }
                }               
            }      
        }else{
        	errors.rejectValue("components", ValidationMessage.COMPONENTS_NOT_SPECIFIED.name());
        }
    }
}
