/*
 * Holds what all sequence validators share: a support test based on the sequence's class, a
 * validation run wrapped in a fresh error container, and checks of the name's length and of
 * whether it is already a stored Redis key.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.Sequence;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.StringUtils;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;

public abstract class AbstractSequenceValidator<T extends Sequence> implements SequenceValidator<T> {

    @Autowired
    private RedisTemplate<String, Sequence> redis;

    @Override
    public boolean supports(Class<?> clazz) {
        if(clazz == null){
            return false;
        }
        // isAssignableFrom also accepts subclasses of the supported class. A null class has
        // already been rejected above.
        return getSupportedSequenceClass().isAssignableFrom(clazz);
    }

    @Override
    public Errors validateSequence(T sequence) {
        
        // Errors are bound to this sequence, with its name as the object name, so that rejectValue
        // can resolve fields such as name through the sequence's getters.
        BeanPropertyBindingResult result = new BeanPropertyBindingResult(sequence, sequence.getName());
        validate(sequence, result);
        
        return result;
    }

    protected void validateName(Sequence seq, Errors errors){
        // A whitespace-only name is rejected here but still reaches the length and Redis checks
        // below, because only a null name returns early.
        if(!StringUtils.hasText(seq.getName())){
            errors.rejectValue("name", ValidationMessage.NAME_NOT_SPECIFIED.name());
        }
        // a missing name has been reported above and cannot be checked further
        if(seq.getName() == null){
            return;
        }
        if(seq.getName().length() > Sequence.MAX_LENGTH_NAME){
            errors.rejectValue("name", ValidationMessage.NAME_TOO_LONG.name());
        }
        // Any name that already exists as a Redis key is rejected.
        if(redis.hasKey(seq.getName())){
            errors.rejectValue("name", ValidationMessage.NAME_NOT_UNIQUE.name());
        }
    }
    
}
