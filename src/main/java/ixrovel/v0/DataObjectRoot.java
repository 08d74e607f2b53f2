package ixrovel.v0;

import ixrovel.Parameters;

/**
 * Base of the tag classes: checkTag reads a tag's attributes, aggregation runs at the tag's end.
 */
public abstract class DataObjectRoot {
	protected ValidatorImpl _validator;
	protected Parameters _params;
	// the tag being validated and its line, for the report
	String _tag;
	int _line;

	public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int tagCount) {
		_validator = validator;
		// Read from the validator, so ValidatorImpl must set _params before it builds its tags.
		_params = validator._params;
	}

	public abstract void checkTag(int n);

	public abstract void aggregation(int n);

	public abstract void initialization();

	public void startValidation(int n) {
		_tag = _validator._element;
		_line = _validator.getLine();
		// From here, reader errors name this tag and the line where it opens.
		_validator._current = this;
	}

	public void endValidation(int n) {
	}
}
