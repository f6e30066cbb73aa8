/*
 * Groups DynamicMessageDto entries into four severity lists (success, information, warning,
 * error), which callers fill through the getters or swap out through the setters.
 */
package it.selvalia.mydictionary.domain.dto;

import java.util.ArrayList;
import java.util.List;

public class MessagesDto {
    /**
     * Each list starts empty rather than null, so a new instance can be read or appended to
     * without null checks.
     */
    private List<DynamicMessageDto> successMessages = new ArrayList<DynamicMessageDto>();
    private List<DynamicMessageDto> informationMessages = new ArrayList<DynamicMessageDto>();
    private List<DynamicMessageDto> warningMessages = new ArrayList<DynamicMessageDto>();
    private List<DynamicMessageDto> errorMessages = new ArrayList<DynamicMessageDto>();

    /**
     * Returns the stored list itself, so adding to the result changes this object's contents.
     */
    public List<DynamicMessageDto> getSuccessMessages() {
        return successMessages;
    }

    /**
     * Stores the given reference with no copy or null check, so passing null makes the matching
     * getter return null.
     */
    public void setSuccessMessages(List<DynamicMessageDto> successMessages) {
        this.successMessages = successMessages;
    }

    public List<DynamicMessageDto> getInformationMessages() {
        return informationMessages;
    }

    public void setInformationMessages(List<DynamicMessageDto> informationMessages) {
        this.informationMessages = informationMessages;
    }

    public List<DynamicMessageDto> getWarningMessages() {
        return warningMessages;
    }

    public void setWarningMessages(List<DynamicMessageDto> warningMessages) {
        this.warningMessages = warningMessages;
    }

    public List<DynamicMessageDto> getErrorMessages() {
        return errorMessages;
    }

    /**
     * Follows the same replace-by-reference rule as the other setters.
     */
    public void setErrorMessages(List<DynamicMessageDto> errorMessages) {
        this.errorMessages = errorMessages;
    }
}
