// Stand-in for the host application's API: a rule set (a model whose entities are Constraints).
package com.solibri.sae.greenox;

import com.solibri.sae.redox.Model;

public class ConstraintModel extends Model {
}
