/*
 * Validates a sine wave sequence's name, wavelength and amplitude, and each check adds its own
 * error.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.SineWaveSequence;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

/**
 * Used to validate all {@link SineWaveSequence}s before saving.<p>
 * @see {@link FixedSequenceValidator}
 */
@Component
public class SineWaveSequenceValidator extends AbstractSequenceValidator<SineWaveSequence> {

    @Override
    public Class<SineWaveSequence> getSupportedSequenceClass() {
        return SineWaveSequence.class;
    }

    @Override
    public void validate(Object object, Errors errors) {
        SineWaveSequence seq = (SineWaveSequence)object;       
        validateName(seq, errors);
        validateSineWaveParams(seq, errors);
    }

    private void validateSineWaveParams(SineWaveSequence seq, Errors errors){
        // Wavelength must be strictly positive, so 0.0 is rejected here, while an amplitude of 0.0
        // passes the next check.
        if(seq.getWavelength() <= 0.0){
            errors.rejectValue("wavelength", ValidationMessage.WAVELENGTH_NON_POSITIVE.name());
        }
        // This test is independent of the one above, so a wave with wavelength -1 and amplitude -2
        // gets two errors.
        if(seq.getAmplitude() < 0.0){
            errors.rejectValue("amplitude", ValidationMessage.AMPLITUDE_NEGATIVE.name());
        }
    }
}
