package com.neusoft.gopayly.insurance.data;

/**
 * A member's relation to the account's owner, sent as its ordinal. The order matches the
 * string-array insurance_relations.
 */
public enum PersonRelation {
    self, spouse, child, parent, other
}
